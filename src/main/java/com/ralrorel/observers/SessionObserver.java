/*
 * Callback for session state changes and SessionProgress progress reports.
 */
package com.ralrorel.observers;

import com.ralrorel.engine.SessionProgress;

public interface SessionObserver {
    void onStateChanged(NativeSessionObserver.SessionState sessionState);

    void onProgress(SessionProgress sessionProgress);
}
