package com.ralrorel.acronistrueimage.account;

import android.view.View;

/**
 * Retry goes on with the current session through the fragment's engine controller.
 */
class RetryClickListener implements View.OnClickListener {
    final OperationErrorFragment fragment;

    RetryClickListener(OperationErrorFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getListener().resumeSession();
    }
}
