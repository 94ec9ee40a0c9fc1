package com.ralrorel.acronistrueimage.account;

import android.view.View;

import com.ralrorel.utils.LogUtils;

/**
 * Jumps to the last entry and hides the button, which lets LogRefreshRunnable follow the newest
 * entries again.
 */
class LogScrollClickListener implements View.OnClickListener {
    final LogViewFragment fragment;

    LogScrollClickListener(LogViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.logListView.setSelection(fragment.logAdapter.getCount() - 1);
        fragment.scrollButton.setVisibility(View.GONE);
        LogUtils.e(fragment.getClass().getSimpleName(), "Always scroll", new Exception("Always scroll"));
    }
}
