package com.ralrorel.acronistrueimage.account;

import android.view.View;

/**
 * Refreshes only while the scroll button is hidden, so the list stays put while older entries are
 * being read.
 */
class LogRefreshRunnable implements Runnable {
    final LogViewFragment fragment;

    LogRefreshRunnable(LogViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.scrollButton.getVisibility() == View.GONE) {
            fragment.logAdapter.notifyDataSetChanged();
        }
    }
}
