/*
 * Relays network session progress to DirectoryBrowseActivity.onProgressUpdate unchanged, including
 * the realTotal flag; it does no thread switching, so the activity method runs on whatever thread
 * calls update.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.engine.NetworkSession;

final class DirectoryProgressListener implements NetworkSession.ProgressListener {
    private final DirectoryBrowseActivity activity;

    private DirectoryProgressListener(DirectoryBrowseActivity activity) {
        this.activity = activity;
    }

    public static NetworkSession.ProgressListener create(DirectoryBrowseActivity activity) {
        return new DirectoryProgressListener(activity);
    }

    @Override
    public void update(long bytesDone, long bytesTotal, boolean realTotal) {
        activity.onProgressUpdate(bytesDone, bytesTotal, realTotal);
    }
}
