/*
 * Posted by DownloadAndShareCallback.onException through runOnUiThread so the error dialog is
 * built on the UI thread; run passes the chosen title and message resource ids to showErrorDialog.
 */
package com.ralrorel.acronistrueimage;

final class ShowErrorDialogRunnable implements Runnable {
    private final DownloadAndShareCallback owner;
    private final int titleRes;
    private final int messageRes;

    private ShowErrorDialogRunnable(DownloadAndShareCallback owner, int titleRes, int messageRes) {
        this.owner = owner;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    public static Runnable create(DownloadAndShareCallback owner, int titleRes, int messageRes) {
        return new ShowErrorDialogRunnable(owner, titleRes, messageRes);
    }

    @Override
    public void run() {
        owner.showErrorDialog(titleRes, messageRes);
    }
}
