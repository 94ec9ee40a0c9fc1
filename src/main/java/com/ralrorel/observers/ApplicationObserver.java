/*
 * Callback that receives an application state change as an ApplicationState.
 */
package com.ralrorel.observers;

public interface ApplicationObserver {
    void onStateChanged(NativeApplicationObserver.ApplicationState state);
}
