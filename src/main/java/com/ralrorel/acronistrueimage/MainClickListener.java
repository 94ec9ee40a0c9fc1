/*
 * View click listener that sends each click, with its view, to MainActivity.handleClick, the same
 * method name that ImagesViewClickListener calls on its activity.
 */
package com.ralrorel.acronistrueimage;

import android.view.View;

final class MainClickListener
        implements View.OnClickListener {

	private final MainActivity activity;

	private MainClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(final MainActivity activity) {
		return new MainClickListener(activity);
	}

	@Override
	public void onClick(final View view) {
		activity.handleClick(view);
	}
}
