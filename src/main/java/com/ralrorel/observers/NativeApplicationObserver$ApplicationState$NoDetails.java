package com.ralrorel.observers;

/**
 * Used for application states that carry no extra information; it has no fields.
 */
public class NativeApplicationObserver$ApplicationState$NoDetails implements NativeApplicationObserver$ApplicationState$Details {}
