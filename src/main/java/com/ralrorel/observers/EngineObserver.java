/*
 * Callback that receives an engine state change as an EngineState.
 */
package com.ralrorel.observers;

public interface EngineObserver {
    void onStateChanged(NativeEngineObserver.EngineState state);
}
