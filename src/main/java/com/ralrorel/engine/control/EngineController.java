package com.ralrorel.engine.control;

import com.ralrorel.engine.Network;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.Settings;
import com.ralrorel.observers.NativeEngineObserver;

/**
 * Engine lifecycle (start, stop, reset) plus session control; getState returns the value type from
 * NativeEngineObserver.EngineState.
 */
public interface EngineController {
    void startEngine();
    void stopEngine();
    void resetEngine();

    void runOnEngineThread(Runnable action);

    Settings getSettings();

    void clearSession();
    void pauseSession();
    void syncSession();
    void resumeSession();
    void retrySession();

    NativeEngineObserver.EngineState.Value getState();

    SessionProgress getProgress();

    Network.ReachabilityInspector getReachabilityInspector();
}
