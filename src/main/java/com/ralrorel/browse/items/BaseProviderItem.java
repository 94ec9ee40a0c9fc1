/*
 * Base record for provider items, holding a source id, an item id and a provider category fixed at
 * construction, plus a mutable selection flag.
 */
package com.ralrorel.browse.items;

import com.ralrorel.engine.ProviderItem;

public class BaseProviderItem {
	private final String mSourceID;
	private final String mItemID;
	private final ProviderItem mProviderItem;
	private boolean mSelected;

	/**
	 * Package-private, so only classes in this package can construct it.
	 */
	BaseProviderItem(final String sourceID, final String itemID, final ProviderItem providerItem) {
		mSourceID = sourceID;
		mItemID = itemID;
		mProviderItem = providerItem;
	}

	public String getSourceID() {
		return mSourceID;
	}

	public String getItemID() {
		return mItemID;
	}

	public ProviderItem getProviderItem() {
		return mProviderItem;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean mSelected) {
		this.mSelected = mSelected;
	}

}
