package com.ralrorel.observers;

public enum NativeEngineObserver$EngineState$Value {
  Initializing("Initializing"),
  Synchronizing("Synchronizing"),
  InitialSetup("InitialSetup"),
  Idle("Idle"),
  Analysing("Analysing"),
  BackingUp("BackingUp"),
  Restoring("Restoring"),
  Suspending("Suspending"),
  Suspended("Suspended");

  private final String text;

  /**
   * Each text equals its constant name, so toString output can be passed back to valueOf.
   */
  NativeEngineObserver$EngineState$Value(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }
}
