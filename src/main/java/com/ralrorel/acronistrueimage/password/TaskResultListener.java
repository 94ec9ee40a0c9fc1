/*
 * Connects an engine task's callbacks to a PasswordCheckTask. onComplete stores the Boolean
 * result, onException only logs, and onDone counts down the task's latch.
 */
package com.ralrorel.acronistrueimage.password;

import com.ralrorel.engine.task.ObserverBoolean;
import com.ralrorel.utils.LogUtils;

class TaskResultListener implements ObserverBoolean {
    final PasswordCheckTask task;

    TaskResultListener(PasswordCheckTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(boolean result) {
        task.result = result;
    }

    @Override
    public void onException(String message) {
        // The task's result keeps whatever value it already had.
        LogUtils.e(PasswordFragment.TAG, "usePassword", new Exception(message));
    }

    @Override
    public void onDone(boolean cancelled) {
        // Releases the worker whether or not a result came.
        task.latch.countDown();
    }
}
