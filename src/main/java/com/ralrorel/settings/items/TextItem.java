/*
 * A settings-list row that shows one line of fixed text in text1 of the one-line layout. getText
 * lets subclasses reuse the text with their own layouts.
 */
package com.ralrorel.settings.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pt.ptempresas.cloudbackup.R;

public class TextItem implements ListItem {
	private String text;

	public TextItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.settings_text_one_line, parent, false);
		((TextView) view.findViewById(R.id.text1)).setText(text);
		return view;
	}

	@Override
	public void recycleView(Context context, View view) {
	}
}
