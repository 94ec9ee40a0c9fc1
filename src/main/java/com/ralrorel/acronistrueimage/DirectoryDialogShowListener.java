/*
 * Show listener that passes both the AlertDialog captured at creation and the DialogInterface
 * handed to onShow to the static DirectoryBrowseActivity.onItemDialogShow, so the static handler
 * gets the typed dialog as well.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class DirectoryDialogShowListener implements DialogInterface.OnShowListener {
    private final AlertDialog dialog;

    private DirectoryDialogShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnShowListener create(AlertDialog dialog) {
        return new DirectoryDialogShowListener(dialog);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        DirectoryBrowseActivity.onItemDialogShow(this.dialog, dialog);
    }
}
