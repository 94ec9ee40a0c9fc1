/*
 * Routes the positive button of the camera-permission dialog to
 * StartLocalActivity.onSettingsDialogClick, which opens the app's system settings. Instances come
 * only from create.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.content.DialogInterface;

final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    private final StartLocalActivity activity;

    private SettingsDialogClickListener(final StartLocalActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(final StartLocalActivity activity) {
        return new SettingsDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onSettingsDialogClick(dialog, which);
    }
}
