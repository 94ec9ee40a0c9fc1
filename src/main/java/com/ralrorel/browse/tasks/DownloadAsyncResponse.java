/*
 * Callback interface whose single method receives a Bitmap when a download finishes.
 */
package com.ralrorel.browse.tasks;

import android.graphics.Bitmap;

public interface DownloadAsyncResponse {
    void finishDownload(Bitmap bitmap);
}
