/*
 * View click listener that passes each click, with its view, to
 * NewBackupsFoundActivity.onRecoverDataClick; create returns a new instance bound to the given
 * activity.
 */
package com.ralrorel.acronistrueimage;

import android.view.View;

/**
 * Ordinary clicks go to onRecoverDataClick; back clicks use NewBackupsFoundBackClickListener.
 */
final class NewBackupsFoundClickListener
        implements View.OnClickListener {

	private final NewBackupsFoundActivity activity;

	private NewBackupsFoundClickListener(final NewBackupsFoundActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(final NewBackupsFoundActivity activity) {
		return new NewBackupsFoundClickListener(activity);
	}

	@Override
	public void onClick(final View view) {
		activity.onRecoverDataClick(view);
	}
}
