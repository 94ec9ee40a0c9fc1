package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;

/**
 * Keeps a strong reference to the activity for as long as this listener is reachable.
 */
final class FeedbackClickListener2
        implements DialogInterface.OnClickListener {
    private final FeedbackActivity activity;

    private FeedbackClickListener2(final FeedbackActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(final FeedbackActivity activity) {
        return new FeedbackClickListener2(activity);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Both arguments are forwarded as given, with no check here.
        activity.onDialogClick(dialog, which);
    }
}
