package com.ralrorel.observers;

public interface NativeEngineObserver {
  /**
   * Returns the session observer to use for this engine state.
   */
  NativeSessionObserver OnStateChanged(NativeEngineObserver$EngineState state);
}
