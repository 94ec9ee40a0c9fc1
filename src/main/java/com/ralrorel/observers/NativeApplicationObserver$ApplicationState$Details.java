package com.ralrorel.observers;

/**
 * Marker type with no members; the concrete class decides which fields exist.
 */
public interface NativeApplicationObserver$ApplicationState$Details {}
