/*
 * Wraps a desktop backup or archive item for browsing and maps its archive type to a category
 * while the base constructor runs. ENTIRE_PC, DISK_BACKUP, FILES_AND_FOLDERS and several other
 * backup types map to DESKTOP, ARCHIVE maps to ARCHIVE and SYNC maps to SYNC, while a null or
 * unlisted type keeps the default UNKNOWN. These items cannot be selected or checked. Navigation
 * is allowed unless the category is SYNC or toggleFlag has turned the browsable flag off, while
 * isBrowsable depends only on the archive type.
 */
package com.ralrorel.adapters.model;

import com.ralrorel.browse.items.IAmItem;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.utils.ObjectUtils;

public class DesktopArchiveBrowseItem extends BrowseItem {

    /**
     * Starts true, so a new item can be navigated into until toggleFlag(false) is called.
     */
    private boolean browsable = true;

    public static DesktopArchiveBrowseItem create(IAmItem item) {
        return new DesktopArchiveBrowseItem(item);
    }

    private DesktopArchiveBrowseItem(IAmItem item) {
        super(item);
    }

    @Override
    protected void resolveCategory() {
        // This runs from BrowseItem's constructor before this class's field initialisers, so it
        // may only touch item and category, and not browsable.
        if (item.getArchiveType() == null)  {
            return;
        }

        switch (item.getArchiveType()) {
            case ENTIRE_PC:
            case DISK_BACKUP:
            case FILES_AND_FOLDERS:
                category = ItemCategory.DESKTOP;
                break;
            case ARCHIVE:
                category = ItemCategory.ARCHIVE;
                break;
            case SYNC:
                category = ItemCategory.SYNC;
                break;
            case BACKUP:
            case FILE:
            case IMAGE:
            case EXCHANGE:
            case SQL:
            case SYS_STATE:
            case APPLICATION:
                 category = ItemCategory.DESKTOP;
                 break;
            default:
                break;
        }
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public boolean isNavigable() {
        return category != ItemCategory.SYNC && browsable;
    }

    @Override
    public boolean toggleFlag(boolean selected) {
        // Returns the previous value; for example, toggleFlag(false) on a new item returns true,
        // and isNavigable() then becomes false.
        boolean current = browsable;
        browsable = selected;
        return current;
    }

    @Override
    public boolean isBrowsable() {
        AndroidDesktopArchiveBrowser.ArchiveType type = item.getArchiveType();
        return type != null && type.isBrowsable();
    }

    @Override
    public int compareTo(Object another) {
        return compareItems((DesktopArchiveBrowseItem) another);
    }

    public int compareItems(DesktopArchiveBrowseItem another) {
        return ObjectUtils.compare(item, another.item);
    }
}
