/*
 * Defines the session callback contract for state changes and SessionProgress reports.
 */
package com.ralrorel.observers;

import com.ralrorel.engine.SessionProgress;

public interface NativeSessionObserver {
  void OnStateChanged(SessionState sessionState);

  void OnProgress(SessionProgress sessionProgress);

  public class SessionState {
    public Value Current = null;

    public SessionState(String current) {
      this.Current = Value.valueOf(current);
    }

    /**
     * Unlike the application and engine state enums, these constants have no text field, so
     * toString is simply the constant name.
     */
    public enum Value {
      Loading,
      WaitingForNetwork,
      Connecting,
      AuthenticationFailed,
      Active,
      Pausing,
      Paused,
      Error,
      OutOfDevices,
      OutOfStorage,
      Canceling,
      Canceled,
      Suspending,
      Suspended,
      Expired,
      Done
    }
  }
}
