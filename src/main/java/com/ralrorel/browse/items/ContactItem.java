/*
 * Contact list entry under the CONTACTS category that carries a display name and an
 * AndroidContactDetailBrowser it hands out and can dispose.
 */
package com.ralrorel.browse.items;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidContactDetailBrowser;

public class ContactItem extends BaseProviderItem {

	private String mDisplayName;
	private AndroidContactDetailBrowser mContactDetailBrowser;


	public ContactItem(String sourceID, String itemID, String displayName, AndroidContactDetailBrowser contactDetailBrowser) {
		super(sourceID, itemID, ProviderItem.CONTACTS);

		mDisplayName = displayName;
		mContactDetailBrowser = contactDetailBrowser;
	}

	public String GetDisplayName() {
		return mDisplayName;
	}

	public AndroidContactDetailBrowser getContactDetailBrowser() {
		return mContactDetailBrowser;
	}

	/**
	 * Disposes the browser given to the constructor; a null browser there makes this throw
	 * NullPointerException.
	 */
	public void DisposeContactBrowser() {
		mContactDetailBrowser.Dispose();
	}

}
