/*
 * Adapter item click listener that passes the parent view, clicked view, position and row id,
 * unchanged and in the same order, to MainActivity.onItemClick.
 */
package com.ralrorel.acronistrueimage;

import android.view.View;
import android.widget.AdapterView;

final class MainItemClickListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;

    private MainItemClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    public static AdapterView.OnItemClickListener create(final MainActivity activity) {
        return new MainItemClickListener(activity);
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        activity.onItemClick(parent, view, position, id);
    }
}
