/*
 * Runs NativeTask runnables on the main thread after a delay and lets callers cancel them.
 */
package com.ralrorel.engine;

import android.os.Handler;
import android.os.Looper;

class Scheduler extends Handler {

    private static final String LOG_TAG = Scheduler.class.getName();

    /**
     * Posting and removal both go through this second main-looper handler, so RemoveCallbacks only
     * cancels tasks that PostDelayed queued.
     */
    private Handler TheHandler = new Handler(Looper.getMainLooper());

    Scheduler()
    {
        super(Looper.getMainLooper());
    }

    public boolean PostDelayed(NativeTask nativeTask, long delay)
    {
        return this.TheHandler.postDelayed(nativeTask, delay);
    };

    public void RemoveCallbacks(NativeTask nativeTask)
    {
        this.TheHandler.removeCallbacks(nativeTask);
    };
}
