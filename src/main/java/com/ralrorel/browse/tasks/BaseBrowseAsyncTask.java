package com.ralrorel.browse.tasks;

import android.os.AsyncTask;

import java.util.List;

/**
 * BaseBrowseAsyncTask abstract AsyncTask that passes its progress and results to a {@link BaseBrowseAsyncResponse}
 */
public abstract class BaseBrowseAsyncTask<Params> extends AsyncTask<Params, Object, List> {

    private final BaseBrowseAsyncResponse mDelegate;

    public BaseBrowseAsyncTask (BaseBrowseAsyncResponse delegate) {
        mDelegate = delegate;
    }

    public BaseBrowseAsyncResponse getDelegate() {
        return mDelegate;
    }

    @Override
    protected void onPostExecute(List result) {
        // With no delegate, the result is dropped.
        if (null != mDelegate) {
            mDelegate.finishBrowse(result, null);
        }
    }

    protected void onPostExecute(List result, Class type) {
        if (null != mDelegate) {
            mDelegate.finishBrowse(result, type);
        }
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        if (null != mDelegate) {
            // Only the first progress value is forwarded. Publishing with no values would throw
            // ArrayIndexOutOfBoundsException.
            mDelegate.onProgress(values[0]);
        }
    }

    /**
     * Execute asynchronously
     *
     * @param values parameters passed to the background work
     * @return {@link AsyncTask}
     */
    @SuppressWarnings("unchecked")
    public final AsyncTask Execute(Params... values) {
        // The shared thread pool lets several browse tasks run at once, instead of one after
        // another.
        final AsyncTask future = executeOnExecutor(THREAD_POOL_EXECUTOR, values);

        return future;
    }
}
