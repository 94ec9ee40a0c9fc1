/*
 * View click listener that turns any click on its view into a call to
 * MediaDetailBrowseActivity.onRestoreClick, passing the clicked view along.
 */
package com.ralrorel.acronistrueimage;

import android.view.View;

final class MediaDetailClickListener
        implements View.OnClickListener {

	private final MediaDetailBrowseActivity activity;

	private MediaDetailClickListener(final MediaDetailBrowseActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(final MediaDetailBrowseActivity activity) {
		return new MediaDetailClickListener(activity);
	}

	@Override
	public void onClick(final View view) {
		activity.onRestoreClick(view);
	}
}
