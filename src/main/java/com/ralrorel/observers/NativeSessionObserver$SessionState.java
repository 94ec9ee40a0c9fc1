package com.ralrorel.observers;

public class NativeSessionObserver$SessionState {
  public NativeSessionObserver$SessionState$Value Current = null;

  public NativeSessionObserver$SessionState(String current) {
    // Unknown or misspelled names throw IllegalArgumentException, and null throws
    // NullPointerException.
    this.Current = NativeSessionObserver$SessionState$Value.valueOf(current);
  }
}
