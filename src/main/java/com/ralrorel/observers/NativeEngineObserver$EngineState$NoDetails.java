package com.ralrorel.observers;

/**
 * For engine states with nothing extra to report; it has no fields.
 */
public class NativeEngineObserver$EngineState$NoDetails implements NativeEngineObserver$EngineState$Details {}
