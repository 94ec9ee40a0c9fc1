/*
 * Defines the engine callback contract and its state type; OnStateChanged returns the session
 * observer to use after an engine state change. The state name string must match an
 * EngineState.Value constant exactly.
 */
package com.ralrorel.observers;

public interface NativeEngineObserver {
  NativeSessionObserver OnStateChanged(EngineState state);

  public class EngineState {
    public Value Current = null;
    public Details TheDetails = null;

    public EngineState(String current, Details details) {
      this.Current = Value.valueOf(current);
      this.TheDetails = details;
    }

    public interface Details {}

    public static class NoDetails implements Details {}

    public static class InitialSetupDetails implements Details {
      /**
       * Static field: each constructor call writes one class-wide value, so it reflects the most
       * recently constructed instance.
       */
      public static boolean IsRecoveryPossible = false;
      public InitialSetupDetails(boolean isRecoveryPossible) {
        IsRecoveryPossible = isRecoveryPossible;
      }
    }

    public enum Value {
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

      Value(String text) {
        this.text = text;
      }

      @Override
      public String toString() {
        return text;
      }
    }
  }
}
