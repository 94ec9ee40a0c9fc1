/*
 * Main-looper handler that ignores the message content and redraws the owning dialog from its
 * latest stored counts, so a queued message shows current values.
 */
package com.ralrorel.acronistrueimage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DownloadProgressHandler extends Handler {
    final DownloadProgressDialog dialog;

    DownloadProgressHandler(DownloadProgressDialog owner, Looper looper) {
        super(looper);
        this.dialog = owner;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        this.dialog.showProgress(this.dialog.bytesDone, this.dialog.bytesTotal);
    }
}
