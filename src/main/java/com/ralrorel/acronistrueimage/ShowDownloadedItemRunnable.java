/*
 * Carries a finished download's url, file name, local path and type to the UI thread:
 * DownloadAndShareCallback.onComplete posts it with runOnUiThread, and run calls
 * addDownloadedItem, which hides the progress dialog, records the item and shares the file. The
 * url and name come from the callback, the path and type from the downloader.
 */
package com.ralrorel.acronistrueimage;

final class ShowDownloadedItemRunnable implements Runnable {
    private final DownloadAndShareCallback owner;
    private final String url;
    private final String fileName;
    private final String localPath;
    private final String mimeType;

    private ShowDownloadedItemRunnable(DownloadAndShareCallback owner, String url, String fileName, String localPath, String mimeType) {
        this.owner = owner;
        this.url = url;
        this.fileName = fileName;
        this.localPath = localPath;
        this.mimeType = mimeType;
    }

    public static Runnable create(DownloadAndShareCallback owner, String url, String fileName, String localPath, String mimeType) {
        return new ShowDownloadedItemRunnable(owner, url, fileName, localPath, mimeType);
    }

    @Override
    public void run() {
        owner.addDownloadedItem(url, fileName, localPath, mimeType);
    }
}
