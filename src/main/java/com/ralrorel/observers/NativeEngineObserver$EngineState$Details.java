package com.ralrorel.observers;

/**
 * Marker type with no members; concrete classes decide which fields, if any, exist.
 */
public interface NativeEngineObserver$EngineState$Details {}
