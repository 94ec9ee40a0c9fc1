/*
 * Routes dismissal of the progress dialog to onDismissed, which clears queued progress messages so
 * none redraw views after the dialog closes.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;

final class DownloadDismissListener implements DialogInterface.OnDismissListener {
    private final DownloadProgressDialog dialog;

    private DownloadDismissListener(DownloadProgressDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnDismissListener create(DownloadProgressDialog dialog) {
        return new DownloadDismissListener(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialog.onDismissed(dialog);
    }
}
