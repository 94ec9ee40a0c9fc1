/*
 * Runs runnables and native tasks on a scheduled thread pool whose size comes from the processor
 * count and a limit the caller gives, and lets queued native tasks be cancelled. Native tasks,
 * immediate or delayed, are recorded with their futures in a concurrent map, and RemoveEnqueued
 * looks a task up there to cancel it. Plain runnables are not recorded, so they cannot be removed
 * this way. After ShutdownNow, submissions are rejected: ExecutorHandler logs them and AbortPolicy
 * throws RejectedExecutionException to the caller.
 */
package com.ralrorel.engine;

import com.ralrorel.utils.LogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundQueue implements DispatchQueue {
    static final String LOG_TAG = BackgroundQueue.class.getName();
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One more than the number of available processors.
     */
    private static final int CORE_POOL_SIZE = (CPU_COUNT + 1);
    private final ScheduledThreadPoolExecutor mExecutor;
    /**
     * The native tasks by the future that the executor wraps them in, so that RemoveEnqueued can
     * cancel them. Those that ended are dropped when the next one is kept.
     */
    private final Map<NativeTask, Future> mNativeTasks = new ConcurrentHashMap<>();

    public BackgroundQueue(int parallelIOTasksCount) {
        this.mExecutor = new ScheduledThreadPoolExecutor(GetCorePoolSize(parallelIOTasksCount), new ExecutorHandler(this));
        // With both policies off, a shutdown drops periodic and delayed tasks that have not
        // started yet.
        this.mExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        this.mExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        LogUtils.d(LOG_TAG, "Created.");
    }

    public void ShutdownNow() {
        LogUtils.d(LOG_TAG, "Shutdown now.");
        this.mExecutor.shutdownNow();
    }

    /**
     * The smaller of CPU_COUNT + 1 and the limit: with 4 processors, a limit of 2 gives 2 threads
     * and a limit of 8 gives 5; a negative limit makes the executor constructor throw
     * IllegalArgumentException.
     */
    private int GetCorePoolSize(int parallelIOTasksCount) {
        return CORE_POOL_SIZE < parallelIOTasksCount ? CORE_POOL_SIZE : parallelIOTasksCount;
    }

    @Override
    public Future Enqueue(Runnable runnable) {
        LogUtils.d(LOG_TAG, String.format("Enqueue runnable: %s", new Object[]{Integer.valueOf(runnable.hashCode())}));
        return this.mExecutor.submit(runnable);
    }

    @Override
    public Future Enqueue(NativeTask task) {
        LogUtils.d(LOG_TAG, String.format("Enqueue native task: %s", new Object[]{Integer.valueOf(task.hashCode())}));
        return keep(task, this.mExecutor.submit(task));
    }

    @Override
    public ScheduledFuture EnqueueDelayed(NativeTask task, long milliseconds) {
        LogUtils.d(LOG_TAG, String.format("EnqueueDelayed native task: %s, milli: %s", new Object[]{Integer.valueOf(task.hashCode()), Long.valueOf(milliseconds)}));
        return keep(task, this.mExecutor.schedule(task, milliseconds, TimeUnit.MILLISECONDS));
    }

    /**
     * Clears out entries whose futures are done before recording the new one, so the map holds
     * only pending or running tasks; enqueuing the same task again replaces its earlier future in
     * the map.
     */
    private <F extends Future> F keep(NativeTask task, F future) {
        for (Iterator<Future> i = this.mNativeTasks.values().iterator(); i.hasNext(); ) {
            if (i.next().isDone()) {
                i.remove();
            }
        }
        this.mNativeTasks.put(task, future);
        return future;
    }

    @Override
    public void RemoveEnqueued(NativeTask task) {
        Future future = this.mNativeTasks.remove(task);
        if (future != null) {
            // false lets a task that is already running finish, so only tasks that have not
            // started are stopped.
            future.cancel(false);
        }
        // purge removes cancelled futures from the work queue now rather than when they would have
        // come due.
        this.mExecutor.purge();
    }

    static class ExecutorHandler extends ThreadPoolExecutor.AbortPolicy {
        final BackgroundQueue queue;

        ExecutorHandler(BackgroundQueue queue) {
            this.queue = queue;
        }

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            LogUtils.d(BackgroundQueue.LOG_TAG, String.format("Task: '%s:%s' is rejected. ThreadPoolExecutor.isShutdown: %s", runnable.toString(), Integer.valueOf(runnable.hashCode()), Boolean.valueOf(threadPoolExecutor.isShutdown())));
            // AbortPolicy throws RejectedExecutionException, so the caller of Enqueue sees the
            // rejection.
            super.rejectedExecution(runnable, threadPoolExecutor);
        }
    }
}
