package com.ralrorel.acronistrueimage;

import android.view.View;

/**
 * Kept apart from the other listener so back clicks reach onCreateBackupClick, not onRecoverDataClick.
 */
final class NewBackupsFoundBackClickListener
        implements View.OnClickListener {

	private final NewBackupsFoundActivity activity;

	private NewBackupsFoundBackClickListener(final NewBackupsFoundActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(final NewBackupsFoundActivity activity) {
		return new NewBackupsFoundBackClickListener(activity);
	}

	@Override
	public void onClick(final View view) {
		activity.onCreateBackupClick(view);
	}
}
