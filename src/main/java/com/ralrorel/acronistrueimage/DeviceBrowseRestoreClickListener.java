/*
 * Sends a view click, with the clicked view, to onButtonClick of the DeviceBrowseRestoreActivity
 * given to create, so the activity itself handles the click.
 */
package com.ralrorel.acronistrueimage;

import android.view.View;

final class DeviceBrowseRestoreClickListener implements View.OnClickListener {
    private final DeviceBrowseRestoreActivity activity;

    private DeviceBrowseRestoreClickListener(DeviceBrowseRestoreActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(DeviceBrowseRestoreActivity activity) {
        return new DeviceBrowseRestoreClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onButtonClick(v);
    }
}
