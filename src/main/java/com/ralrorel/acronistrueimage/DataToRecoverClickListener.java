/*
 * Passes a view click, with the clicked view, to onRecoverClick of the DataToRecoverActivity given
 * to create; each create call builds a new listener.
 */
package com.ralrorel.acronistrueimage;

import android.view.View;

final class DataToRecoverClickListener implements View.OnClickListener {
    private final DataToRecoverActivity activity;

    private DataToRecoverClickListener(DataToRecoverActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(DataToRecoverActivity activity) {
        return new DataToRecoverClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onRecoverClick(v);
    }
}
