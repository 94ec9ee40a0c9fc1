/*
 * Forwards a view click, with the view, to onFeedbackClick of the FeedbackActivity given to
 * create; each create call builds a new listener.
 */
package com.ralrorel.acronistrueimage;

import android.view.View;

final class FeedbackClickListener implements View.OnClickListener {
    private final FeedbackActivity activity;

    private FeedbackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(FeedbackActivity activity) {
        return new FeedbackClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onFeedbackClick(v);
    }
}
