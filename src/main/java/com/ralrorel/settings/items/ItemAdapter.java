/*
 * Adapts a list of ListItem rows to a list view, and each row draws itself through createView.
 */
package com.ralrorel.settings.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this initial list with the caller's list, which the adapter keeps
	 * and reads directly.
	 */
	private List items = new ArrayList();

	@Override
	public Object getItem(int position) {
		return this.getItemAt(position);
	}

	public ItemAdapter(Context context, List items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	public ListItem getItemAt(int position) {
		// Casts each element, so the list must hold only ListItem instances.
		return (ListItem)this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long)position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = this.getItemAt(position);
		// convertView is ignored, so every call inflates a fresh view.
		return item.createView(this.context, this.inflater, parent);
	}

	@Override
	public boolean isEnabled(int position) {
		// Only HeaderItem rows are disabled; divider, text and two-line rows stay enabled.
		return !(this.items.get(position) instanceof HeaderItem);
	}
}
