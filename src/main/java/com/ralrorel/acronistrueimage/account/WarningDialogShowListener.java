/*
 * Called when the delete warning dialog appears. It forwards to
 * BackupSettingsFragment.onWarningDialogShown, which recolors the positive button now that it
 * exists.
 */
package com.ralrorel.acronistrueimage.account;

import android.content.DialogInterface;

final class WarningDialogShowListener implements DialogInterface.OnShowListener {
    private final BackupSettingsFragment owner;

    private WarningDialogShowListener(BackupSettingsFragment owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnShowListener create(BackupSettingsFragment owner) {
        return new WarningDialogShowListener(owner);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        owner.onWarningDialogShown(dialog);
    }
}
