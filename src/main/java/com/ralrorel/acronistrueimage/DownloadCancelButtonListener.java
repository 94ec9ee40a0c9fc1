/*
 * Routes the progress dialog's negative button to onCancelClicked, which cancels the attached
 * downloader when one is set; the field holds the owning dialog, not the clicked interface.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;

final class DownloadCancelButtonListener implements DialogInterface.OnClickListener {
    private final DownloadProgressDialog dialog;

    private DownloadCancelButtonListener(DownloadProgressDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnClickListener create(DownloadProgressDialog dialog) {
        return new DownloadCancelButtonListener(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.onCancelClicked(dialog, which);
    }
}
