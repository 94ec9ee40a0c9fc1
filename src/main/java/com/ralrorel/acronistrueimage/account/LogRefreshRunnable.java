package com.ralrorel.acronistrueimage.account;

import android.view.View;
import android.widget.ListView;

/**
 * Tells the list of new entries. While the scroll button shows, the list keeps its place, so that
 * older entries can be read; otherwise it follows the newest.
 */
class LogRefreshRunnable implements Runnable {
    final LogViewFragment fragment;

    LogRefreshRunnable(LogViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.logListView.setTranscriptMode(fragment.scrollButton.getVisibility() == View.GONE
                ? ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL : ListView.TRANSCRIPT_MODE_DISABLED);
        fragment.logAdapter.notifyDataSetChanged();
    }
}
