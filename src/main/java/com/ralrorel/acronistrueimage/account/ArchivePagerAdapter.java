/*
 * Shows one ArchiveInfoFragment page per entry of a raw list and remembers which entry is
 * selected. releaseBrowsers uses that selection to dispose the browsers of every other archive.
 * The constructor selects the first entry whenever the list has any entries.
 */
package com.ralrorel.acronistrueimage.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralrorel.adapters.model.BrowseItem;
import com.ralrorel.adapters.model.DeviceItem;
import com.ralrorel.browse.items.ArchiveItem;

import java.util.List;

class ArchivePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	private List items;
	private DeviceItem selectedItem;

	public ArchivePagerAdapter(FragmentManager fm, List items) {
		super(fm);
		this.items = items;
		// With an empty list selectedItem stays null, so releaseBrowsers then disposes the
		// browsers of every entry.
		if (!items.isEmpty()) {
			setSelected(0);
		}
	}

	@Override
	public Fragment getItem(int position) {
		BrowseItem<ArchiveItem> item = (BrowseItem<ArchiveItem>)items.get(position);
		return ArchiveInfoFragment.newInstance(item.getItem());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void setSelected(int position) {
		// Entries must be DeviceItem instances here, while getItem and releaseBrowsers cast the
		// same entries to BrowseItem<ArchiveItem>; a mismatching entry throws ClassCastException.
		selectedItem = (DeviceItem)items.get(position);
	}

	public DeviceItem getSelected() {
		return selectedItem;
	}

	// Frees the browsers of every archive except the selected one
	public void releaseBrowsers() {
		for (BrowseItem<ArchiveItem> item : (List<BrowseItem<ArchiveItem>>)items) {
			// This is a reference comparison, so only the exact object stored by setSelected is
			// spared.
			if (item != selectedItem) {
				item.getItem().disposeBrowsers();
			}
		}
	}
}
