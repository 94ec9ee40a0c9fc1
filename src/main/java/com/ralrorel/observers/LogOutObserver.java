/*
 * Callback taking no arguments that signals a log-out request.
 */
package com.ralrorel.observers;

public interface LogOutObserver {
    void onLogOutRequested();
}
