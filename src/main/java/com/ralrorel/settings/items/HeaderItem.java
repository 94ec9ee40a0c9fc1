/*
 * A settings-list row that inflates the header layout and shows its fixed text in text1.
 * ItemAdapter reports HeaderItem rows as disabled, so they cannot be clicked.
 */
package com.ralrorel.settings.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pt.ptempresas.cloudbackup.R;

public class HeaderItem implements ListItem {
	private String text;

	public HeaderItem(String text) {
		this.text = text;
	}

	@Override
	public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.settings_header, parent, false);
		((TextView) view.findViewById(R.id.text1)).setText(text);
		return view;
	}

	@Override
	public void recycleView(Context context, View view) {
	}
}
