/*
 * Holds one photo's browse data: its names, thumbnail URI, creation and modification times, and
 * the EXIF orientation read once from the metadata JSON in the constructor. Items sort by creation
 * time and then by item ID, and disposePhoto releases the asset browser when one was given.
 */
package com.ralrorel.browse.items;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoAssetBrowser;
import com.ralrorel.engine.tools.MetadataTools;
import com.ralrorel.utils.ObjectUtils;

import java.util.Date;

import org.json.JSONObject;

public class PhotoItem extends BaseProviderItem implements Comparable<PhotoItem> {

    private final Date mCreationTime;
    private final Date mModificationTime;
    private final int mOrientation;
    private final String mDisplayName;
    private final String mThumbnailUri;
    private final AndroidPhotoAssetBrowser mAssetBrowser;

    public PhotoItem(String photoId, String itemName, ProviderItem type, AndroidPhotoAssetBrowser browser,
                     String displayName, String thumbnailUri, Date creationTime, Date modificationTime, JSONObject meta){
        super(photoId, itemName, type);
        mAssetBrowser = browser;
        mDisplayName = displayName;
        mThumbnailUri = thumbnailUri;
        mCreationTime = creationTime;
        mModificationTime = modificationTime;
        // Read once here and the meta object is not kept, so later changes to it do not affect
        // getOrientation.
        mOrientation = MetadataTools.getExifOrientationFromMeta(meta);
    }

    public AndroidPhotoAssetBrowser getAssetBrowser() {
        return mAssetBrowser;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getThumbnailUri() {
        return mThumbnailUri;
    }

    public void disposePhoto() {
        // A null browser is allowed, and disposal is then skipped.
        if (mAssetBrowser != null) {
            mAssetBrowser.Dispose();
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    public Date getCreationTime() {
        return mCreationTime;
    }

    public Date getModificationTime() {
        return mModificationTime;
    }

    @Override
    public int compareTo(PhotoItem photoItem) {
        int result = ObjectUtils.compare(getCreationTime(), photoItem.getCreationTime());
        // Two photos with the same creation time fall back to item ID, so their relative order
        // stays fixed.
        if(result == 0){
            result = ObjectUtils.compare(getItemID(), photoItem.getItemID());
        }
        return result;
    }
}
