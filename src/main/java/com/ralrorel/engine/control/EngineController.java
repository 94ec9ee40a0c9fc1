package com.ralrorel.engine.control;

import com.ralrorel.engine.Network;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.Settings;
import com.ralrorel.observers.NativeEngineObserver;

/**
 * Backups (the first one, stopping them, continuous backup) plus session control; getState
 * returns the value type from NativeEngineObserver.EngineState.
 */
public interface EngineController {
    void startFirstBackup();
    void stopBackups();
    void turnOnContinuousBackup();

    void signOut(Runnable action);

    Settings getSettings();

    void resumeSession();
    void suspendContinuousBackup();
    void analyse();
    void backUp();
    void cancelSession();

    NativeEngineObserver.EngineState.Value getState();

    SessionProgress getProgress();

    Network.ReachabilityInspector getReachabilityInspector();
}
