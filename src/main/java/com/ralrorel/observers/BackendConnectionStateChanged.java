/*
 * Callback told when backend connection status becomes WORKING or FAILING.
 */
package com.ralrorel.observers;

public interface BackendConnectionStateChanged {
    void onBackendConnectionStateChanged(NativeApplicationObserver.BackendConnectionStatus backendConnectionState);
}
