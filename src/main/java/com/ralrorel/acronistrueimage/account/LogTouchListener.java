/*
 * Shows the scroll button on any touch of the log list. Returning false lets the list still handle
 * the scroll.
 */
package com.ralrorel.acronistrueimage.account;

import android.view.MotionEvent;
import android.view.View;

class LogTouchListener implements View.OnTouchListener {
    final LogViewFragment fragment;

    LogTouchListener(LogViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.scrollButton.setVisibility(View.VISIBLE);
        return false;
    }
}
