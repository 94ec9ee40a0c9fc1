package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;
import android.support.v7.app.ac;

final class DirectoryDialogShowListener implements DialogInterface.OnShowListener {
    private final ac dialog;

    private DirectoryDialogShowListener(ac dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnShowListener create(ac dialog) {
        return new DirectoryDialogShowListener(dialog);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Passes both the dialog captured at creation and the one reported as shown.
        DirectoryBrowseActivity.access$1400(this.dialog, dialog);
    }
}
