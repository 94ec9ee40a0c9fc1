/*
 * A settings-list row that adds a changeable subtitle under TextItem's title, using the two-line
 * layout.
 */
package com.ralrorel.settings.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pt.ptempresas.cloudbackup.R;

public class TwoLineItem extends TextItem {
	private String subtitle;
	/**
	 * Holds the subtitle view from the most recent createView call; it is null before the first
	 * call.
	 */
	private TextView subtitleView;

	public TwoLineItem(String text, String subtitle) {
		super(text);
		this.subtitle = subtitle;
	}

	@Override
	public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.settings_text_two_line, parent, false);
		((TextView) view.findViewById(R.id.text1)).setText(super.getText());
		this.subtitleView = (TextView) view.findViewById(R.id.text2);
		// Goes through setSubtitle so the stored subtitle is shown as soon as the view is bound.
		this.setSubtitle(this.subtitle);
		return view;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
		// createView must have run first, and only the most recently created view is updated.
		this.subtitleView.setText(this.subtitle);
	}

}
