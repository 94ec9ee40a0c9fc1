/*
 * Runnable holding a FeedbackActivity and a Uri; running it calls the activity's openUri with that
 * Uri, so opening can be posted to run later.
 */
package com.ralrorel.acronistrueimage;

import android.net.Uri;

final class OpenUriRunnable implements Runnable {
    private final FeedbackActivity activity;
    private final Uri uri;

    private OpenUriRunnable(FeedbackActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public static Runnable create(FeedbackActivity activity, Uri uri) {
        return new OpenUriRunnable(activity, uri);
    }

    @Override
    public void run() {
        activity.openUri(uri);
    }
}
