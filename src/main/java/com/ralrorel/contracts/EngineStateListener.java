/*
 * Callback contract that receives the new engine state value when it changes.
 */
package com.ralrorel.contracts;

import com.ralrorel.observers.NativeEngineObserver;

public interface EngineStateListener {
    void onStateChanged(NativeEngineObserver.EngineState.Value engineState);
}
