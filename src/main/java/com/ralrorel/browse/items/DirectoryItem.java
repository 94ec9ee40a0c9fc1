/*
 * Represents one entry in a browsed directory tree, copying name, type, size, modification time
 * and content URL from its native browser unless that browser is the ROOT node. Non-file entries
 * order before files, then by lower-cased name through StringAsNumberComparator, and equality is
 * by identity. Children are kept in a raw list that disposeBrowsers walks to release the native
 * browsers of the whole subtree.
 */
package com.ralrorel.browse.items;

import com.ralrorel.engine.browse.wrappers.AndroidDirectoryItemBrowser;
import com.ralrorel.utils.ObjectUtils;
import com.ralrorel.utils.StringAsNumberComparator;

import java.util.Date;
import java.util.List;

public class DirectoryItem implements Comparable<DirectoryItem> {

    private AndroidDirectoryItemBrowser mDirectoryBrowser;

    public DirectoryItem(AndroidDirectoryItemBrowser browser) {
        super();
        mDirectoryBrowser = browser;

        // A ROOT item keeps a null name and type, so it counts as browsable and compares with the
        // empty string as its name.
        if (browser.getType() != AndroidDirectoryItemBrowser.DirectoryItemType.ROOT) {
            mName = browser.getName();
            mType = browser.getType();
            mSize = browser.getSize();
            mTime = browser.getModificationTime();
            mContentUrl = browser.getContentUrl();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, matching the identity hashCode below, so two items with the same name
        // stay distinct in sets.
        return this == o;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public int compareTo(DirectoryItem another) {
        // Example: folder "Zeta" against file "alpha" returns -1, so the folder comes first
        // whatever the names; two files fall through to the name comparison.
        if ((isBrowsable() && another.isBrowsable()) || (!isBrowsable() && !another.isBrowsable())) {
            return ObjectUtils.compare(getCompareField(), another.getCompareField(), StringAsNumberComparator.getInstance());
        } else if (isBrowsable()) {
            return -1;
        }

        return 1;
    }

    public String getCompareField() {
        return mName != null ? mName.toLowerCase() : "";
    }

    /**
     * A recursive call cancels receiving but keeps this item's own browser open; children are
     * always disposed with recursive false, so each disposes its own browser and recurses into its
     * children.
     */
    public void disposeBrowsers(boolean recursive) {
        mDirectoryBrowser.cancelReceiveDirectoryItemBrowser();
        if (!recursive) {
            mDirectoryBrowser.Dispose();
        }

        if (mChildren != null) {
            for (Object o : mChildren) {
                // Every element of mChildren must be a DirectoryItem or this cast throws
                // ClassCastException.
                DirectoryItem item = (DirectoryItem)o;
                item.disposeBrowsers(false);
            }
        }
    }

    private String mName;
    private long mSize;
    private Date mTime;
    private String mContentUrl;
    private String mMimeType;
    private List mChildren;
    private int mTopVisibleChild;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public Date getTime() {
        return mTime;
    }

    public void setTime(Date time) {
        this.mTime = time;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.mContentUrl = contentUrl;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public List getChildren() {
        return mChildren;
    }

    public void setChildren(List children) {
        this.mChildren = children;
    }

    public int getTopVisibleChild() {
        return mTopVisibleChild;
    }

    public void setTopVisibleChild(int childIndex) {
        this.mTopVisibleChild = childIndex;
    }

    public AndroidDirectoryItemBrowser getBrowser() {
        return mDirectoryBrowser;
    }

    public void setBrowser(AndroidDirectoryItemBrowser directoryBrowser) {
        this.mDirectoryBrowser = directoryBrowser;
    }
    private AndroidDirectoryItemBrowser.DirectoryItemType mType;

    public AndroidDirectoryItemBrowser.DirectoryItemType getType() {
        return mType;
    }

    public void setType(AndroidDirectoryItemBrowser.DirectoryItemType type) {
        this.mType = type;
    }

    public boolean isBrowsable() {
        return mType != AndroidDirectoryItemBrowser.DirectoryItemType.FILE;
    }

    public boolean isDownloadable() {
        return mType == AndroidDirectoryItemBrowser.DirectoryItemType.FILE;
    }

    /**
     * UNKNOWN entries are disabled yet still browsable, since isBrowsable excludes only FILE.
     */
    public boolean isDisabled() {
        return mType == AndroidDirectoryItemBrowser.DirectoryItemType.UNKNOWN;
    }

    public String toString() {
        return "{" + mType  + ":" + mName + "}";
    }
}
