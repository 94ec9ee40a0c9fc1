package com.ralrorel.contracts;

import com.ralrorel.browse.items.DirectoryItem;

/**
 * The spec of the filter
 */
public interface DirectoryFilter {
    /**
     * Selecting and browsing are separate checks; an item may pass either alone.
     */
    boolean isSelectable(DirectoryItem directoryItem);

    boolean isBrowsable(DirectoryItem directoryItem);
}
