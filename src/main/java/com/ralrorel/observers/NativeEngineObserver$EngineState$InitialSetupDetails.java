package com.ralrorel.observers;

public class NativeEngineObserver$EngineState$InitialSetupDetails implements NativeEngineObserver$EngineState$Details {
  public static boolean IsRecoveryPossible = false;
  public NativeEngineObserver$EngineState$InitialSetupDetails(boolean isRecoveryPossible) {
    IsRecoveryPossible = isRecoveryPossible;
  }
}
