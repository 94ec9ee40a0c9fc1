package com.ralrorel.engine;

import com.ralrorel.utils.LogUtils;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Logs each rejected task and whether the pool is shut down. AbortPolicy then throws
 * RejectedExecutionException to the caller.
 */
class BackgroundQueue$ExecutorHandler extends ThreadPoolExecutor.AbortPolicy {
    final BackgroundQueue queue;

    BackgroundQueue$ExecutorHandler(BackgroundQueue queue) {
        this.queue = queue;
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        LogUtils.d(BackgroundQueue.LOG_TAG, String.format("Task: '%s:%s' is rejected. ThreadPoolExecutor.isShutdown: %s", runnable.toString(), Integer.valueOf(runnable.hashCode()), Boolean.valueOf(threadPoolExecutor.isShutdown())));
        super.rejectedExecution(runnable, threadPoolExecutor);
    }
}
