/*
 * Contract for browsing into a directory item, answering with a boolean.
 */
package com.ralrorel.contracts;

import com.ralrorel.browse.items.DirectoryItem;

public interface DirectoryBrowser {
    boolean browseDirectory(DirectoryItem directoryItem);
}
