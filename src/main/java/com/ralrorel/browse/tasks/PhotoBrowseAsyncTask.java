/*
 * Gathers the photo items of every photo source on a device, filtered by the resource-kind set
 * given at construction, on a background thread. Each source browser and the provider browser are
 * disposed whether reading succeeds or fails. A cancelled task disposes every collected photo but
 * still returns the list.
 */
package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoSourceBrowser;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class PhotoBrowseAsyncTask
        extends BaseBrowseAsyncTask<AndroidDeviceBrowser> {

    private final static String LOG_TAG = PhotoBrowseAsyncTask.class.getName();

    /**
     * Passed unchanged to each source's GetPhotoItems; this class never reads its contents.
     */
    private HashSet mResourceKindSet;

    public PhotoBrowseAsyncTask(BaseBrowseAsyncResponse<PhotoItem> delegate, HashSet resourceKindSet) {
        super(delegate);
        mResourceKindSet = resourceKindSet;
    }

    @Override
    protected ArrayList doInBackground(AndroidDeviceBrowser... params) {

        AndroidDeviceBrowser deviceBrowser = params[0];

        ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();

        try {
            AndroidPhotoBrowser photoBrowser = deviceBrowser.GetProviderBrowser(
                    AndroidPhotoBrowser.class);

            ArrayList<AndroidPhotoSourceBrowser> photoSourceBrowsers = photoBrowser.GetSources();

            // Counts the sources whose inner finally has run, so the outer finally disposes only
            // the rest. For example, with sources A, B and C and B throwing, the inner finally
            // disposes B and leaves the count at 2, and the outer loop disposes C alone.
            int disposedCount = 0;
            try {
                for (AndroidPhotoSourceBrowser photoSource : photoSourceBrowsers) {
                    try {
                        ArrayList<PhotoItem> photoSourceStreams = photoSource.GetPhotoItems(mResourceKindSet);

                        photoItems.addAll(photoSourceStreams);
                    } finally {
                        // Incremented before Dispose, so a source whose Dispose throws is not
                        // disposed a second time by the outer loop.
                        disposedCount++;
                        photoSource.Dispose();
                    }
                }
            } finally {
                for (int i = disposedCount; i < photoSourceBrowsers.size(); i++) {
                    photoSourceBrowsers.get(i).Dispose();
                }
                photoBrowser.Dispose();
            }

            // If task was canceled dispose the photos
            if (isCancelled()) {
                // The disposed items stay in the list and are still returned to the caller.
                for (PhotoItem photoItem : photoItems) {
                    photoItem.disposePhoto();
                }
            }

        } catch (NativeBrowseException exception) {
            LogUtils.e(LOG_TAG, String.format("Photo browse task failed: %s", exception.getMessage()), exception);
        }

        return photoItems;
    }
}
