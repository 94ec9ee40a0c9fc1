/*
 * Connects a choice in the continuous backup dialog to ContinuousBackupItem.onModeSelected, along
 * with the dialog so the item can dismiss it.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.DialogInterface;

final class ContinuousBackupClickListener implements DialogInterface.OnClickListener {
    private final ContinuousBackupItem item;

    private ContinuousBackupClickListener(ContinuousBackupItem item) {
        this.item = item;
    }

    public static DialogInterface.OnClickListener create(ContinuousBackupItem item) {
        return new ContinuousBackupClickListener(item);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.item.onModeSelected(dialog, which);
    }
}
