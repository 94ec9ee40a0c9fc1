/*
 * Contract for one settings-list row: create its view from an inflater, and handle that view being
 * recycled.
 */
package com.ralrorel.settings.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ListItem {
	View createView(Context context, LayoutInflater inflater, ViewGroup parent);

	void recycleView(Context context, View view);
}
