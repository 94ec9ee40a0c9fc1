/*
 * Stateless dialog click listener that passes each click to the static
 * FeedbackActivity.openFeedback.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;

final class FeedbackDismissListener
        implements DialogInterface.OnClickListener {

	/**
	 * The class holds no fields, so one shared instance serves every dialog.
	 */
	private static final FeedbackDismissListener INSTANCE = new FeedbackDismissListener();

	private FeedbackDismissListener() {
	}

	public static DialogInterface.OnClickListener getInstance() {
		return INSTANCE;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		FeedbackActivity.openFeedback(dialog, which);
	}
}
