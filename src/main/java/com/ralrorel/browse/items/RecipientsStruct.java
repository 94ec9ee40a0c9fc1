/*
 * Holds the resolved recipients of a thread: the display name, the number of addresses and a
 * contact URI used for the photo; it has no setters, so its values are fixed at construction.
 */
package com.ralrorel.browse.items;

import android.net.Uri;

public class RecipientsStruct {
    private String RecipientsDisplayName;
    private int RecipientsCount;
    /**
     * Null when there are several recipients or when no contact matched.
     */
    private Uri PhotoThumbnailUri;

    public RecipientsStruct(String recipientsDisplayName, int recipientsCount, Uri photoThumbnailUri) {
        RecipientsDisplayName = recipientsDisplayName;
        RecipientsCount = recipientsCount;
        PhotoThumbnailUri = photoThumbnailUri;
    }

    public Uri getPhotoThumbnailUri() {
        return PhotoThumbnailUri;
    }

    public int getRecipientsCount() {
        return RecipientsCount;
    }

    public String getRecipientsDisplayName() {
        return RecipientsDisplayName;
    }
}
