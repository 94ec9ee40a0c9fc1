/*
 * Routes a cancel of the progress dialog, such as the back key since the dialog is cancelable, to
 * onCancelled, which stops the attached downloader when one is set.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
    private final DownloadProgressDialog dialog;

    private DownloadCancelListener(DownloadProgressDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnCancelListener create(DownloadProgressDialog dialog) {
        return new DownloadCancelListener(dialog);
    }

    @Override
    public void onCancel(DialogInterface di) {
        this.dialog.onCancelled(di);
    }
}
