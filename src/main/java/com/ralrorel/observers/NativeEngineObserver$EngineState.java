package com.ralrorel.observers;

public class NativeEngineObserver$EngineState {
  public NativeEngineObserver$EngineState$Value Current = null;
  public NativeEngineObserver$EngineState$Details TheDetails = null;

  public NativeEngineObserver$EngineState(String current, NativeEngineObserver$EngineState$Details details) {
    // Exact-name lookup: unknown text throws IllegalArgumentException, and null throws
    // NullPointerException.
    this.Current = NativeEngineObserver$EngineState$Value.valueOf(current);
    this.TheDetails = details;
  }
}
