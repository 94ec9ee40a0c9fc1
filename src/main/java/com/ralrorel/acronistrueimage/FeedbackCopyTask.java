/*
 * Runnable that binds a FeedbackActivity to one Uri, and calls copyFile with that Uri when run, so
 * the copy can be queued like any task.
 */
package com.ralrorel.acronistrueimage;

import android.net.Uri;

final class FeedbackCopyTask
        implements Runnable {

	private final FeedbackActivity activity;

	private final Uri uri;

	private FeedbackCopyTask(final FeedbackActivity activity, final Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	public static Runnable create(final FeedbackActivity activity, final Uri uri) {
		return new FeedbackCopyTask(activity, uri);
	}

	@Override
	public void run() {
		activity.copyFile(uri);
	}
}
