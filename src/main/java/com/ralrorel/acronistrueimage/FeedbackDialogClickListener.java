/*
 * Dialog click listener that passes the dialog and the pressed button's which value, unchanged, to
 * the bound FeedbackActivity's onDialogClick.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;

final class FeedbackDialogClickListener
        implements DialogInterface.OnClickListener {
    private final FeedbackActivity activity;

    private FeedbackDialogClickListener(final FeedbackActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call returns a new listener tied to the given activity instance.
     */
    public static DialogInterface.OnClickListener create(final FeedbackActivity activity) {
        return new FeedbackDialogClickListener(activity);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.onDialogClick(dialog, which);
    }
}
