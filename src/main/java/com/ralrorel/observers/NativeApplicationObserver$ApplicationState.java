package com.ralrorel.observers;

public class NativeApplicationObserver$ApplicationState {
  public NativeApplicationObserver$ApplicationState$Value Current = null;
  public NativeApplicationObserver$ApplicationState$Details TheDetails = null;

  public NativeApplicationObserver$ApplicationState(String current, NativeApplicationObserver$ApplicationState$Details details) {
    // current must be an exact Value name; unknown text throws IllegalArgumentException and null
    // throws NullPointerException.
    this.Current = NativeApplicationObserver$ApplicationState$Value.valueOf(current);
    this.TheDetails = details;
  }
}
