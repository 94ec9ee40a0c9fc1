package com.ralrorel.observers;

import com.ralrorel.engine.SessionProgress;

/**
 * Last link of the observer chain: neither callback returns anything.
 */
public interface NativeSessionObserver {
  void OnStateChanged(NativeSessionObserver$SessionState sessionState);

  void OnProgress(SessionProgress sessionProgress);
}
