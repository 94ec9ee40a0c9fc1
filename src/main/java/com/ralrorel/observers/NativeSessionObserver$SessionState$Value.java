package com.ralrorel.observers;

/**
 * No custom text here, so toString and valueOf both use these exact constant names.
 */
public enum NativeSessionObserver$SessionState$Value {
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
