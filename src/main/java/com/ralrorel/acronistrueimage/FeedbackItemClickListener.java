/*
 * Forwards a click on an item view to FeedbackActivity.onItemClick, passing the view so the
 * activity can tell which item was clicked.
 */
package com.ralrorel.acronistrueimage;

import android.view.View;

final class FeedbackItemClickListener implements View.OnClickListener {
    private final FeedbackActivity activity;

    private FeedbackItemClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(FeedbackActivity activity) {
        return new FeedbackItemClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onItemClick(v);
    }
}
