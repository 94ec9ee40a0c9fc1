/*
 * View click listener that passes each click, with the clicked view, to the bound
 * ImagesViewActivity's handleClick, adapting that method to View.OnClickListener.
 */
package com.ralrorel.acronistrueimage;

import android.view.View;

final class ImagesViewClickListener
        implements View.OnClickListener {

	private final ImagesViewActivity activity;

	private ImagesViewClickListener(final ImagesViewActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(final ImagesViewActivity activity) {
		return new ImagesViewClickListener(activity);
	}

	@Override
	public void onClick(final View view) {
		activity.handleClick(view);
	}
}
