/*
 * Contract that SelectBrowseActivity uses to drive the content: restore mode, selected ids grouped
 * by key, whether a restore is possible, and select-all.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.engine.ProviderItem;

import java.util.HashMap;

public interface SelectionHost {
	void setRestoreMode(boolean selectionMode);

	HashMap<String, HashMap<String, ProviderItem>> getSelectedItems();

	boolean isRestorePossible();

	void selectAll();
}
