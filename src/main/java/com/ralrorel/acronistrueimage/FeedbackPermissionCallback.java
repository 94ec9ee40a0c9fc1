/*
 * Permission-check callback that keeps a set captured at creation. When done reports its two
 * result sets, it passes all three to FeedbackActivity.onPermissionsResult, with the captured set
 * first.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.utils.PermissionUtil;

import java.util.Set;

final class FeedbackPermissionCallback
        implements PermissionUtil.CheckPermissionsCallback {

	private final FeedbackActivity activity;

	/**
	 * A raw Set, so no element type is enforced.
	 */
	private final Set selectedItems;

	private FeedbackPermissionCallback(final FeedbackActivity activity, final Set selectedItems) {
		this.activity = activity;
		this.selectedItems = selectedItems;
	}

	public static PermissionUtil.CheckPermissionsCallback create(final FeedbackActivity activity, final Set p1) {
		return new FeedbackPermissionCallback(activity, p1);
	}

	@Override
	public void done(final Set p1, final Set p2) {
		activity.onPermissionsResult(selectedItems, p1, p2);
	}
}
