/*
 * A settings-list row that inflates the divider layout and keeps no state, so recycleView has
 * nothing to do.
 */
package com.ralrorel.settings.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pt.ptempresas.cloudbackup.R;

public class DividerItem implements ListItem {
	public DividerItem() {
	}

	@Override
	public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.divider, parent, false);
	}

	@Override
	public void recycleView(Context context, View view) {
	}
}
