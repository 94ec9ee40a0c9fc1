/*
 * Bridges the engine's callbacks to a DeleteArchiveTask: onComplete stores the result in the task,
 * onException only logs, and onDone releases the latch that the task's background thread waits on.
 */
package com.ralrorel.acronistrueimage.deletearchive;

import com.ralrorel.engine.task.ObserverBoolean;
import com.ralrorel.utils.LogUtils;

class TaskObserver implements ObserverBoolean
{
    final DeleteArchiveTask task;

    TaskObserver(DeleteArchiveTask task)
    {
        this.task = task;
    }

    @Override
    public void onComplete(boolean result)
    {
        task.result = result;
    }

    @Override
    public void onException(String message)
    {
        LogUtils.e(DeleteArchiveDialogs.TAG, "deleteArchive", new Exception(message));
    }

    @Override
    public void onDone(boolean b)
    {
        task.latch.countDown();
    }
}
