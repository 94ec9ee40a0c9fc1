/*
 * Callback through which the archive picker hands the chosen archive to its host.
 */
package com.ralrorel.acronistrueimage.account;

import com.ralrorel.browse.items.ArchiveItem;

public interface SelectListener {
	void onArchiveSelected(ArchiveItem item);
}
