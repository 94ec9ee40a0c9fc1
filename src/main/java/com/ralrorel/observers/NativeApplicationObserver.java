package com.ralrorel.observers;

import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;

public interface NativeApplicationObserver {
    /**
     * Unlike the other callbacks here, this one returns a value: the engine observer to use for
     * the new application state.
     */
    NativeEngineObserver onStateChanged(NativeApplicationObserver$ApplicationState state);

    void onAccountPasswordRequired();

    void onArchivePasswordRequired(
            NativeApplicationObserver$ArchiveInfo arch_info,
            NativePasswordAgentHandler handler,
            NativeObserverHandlerBoolean operation);

    void onBackendConnectionStatusChanged(
            NativeApplicationObserver$BackendConnectionStatus backendConnectionStatus);
}
