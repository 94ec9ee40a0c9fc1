/*
 * Renders calendar items either as separator headers or as calendar rows with a checkbox, choosing
 * the layout from each item's calendar type. The checkbox shows the item's selection and is
 * visible only in restore mode. The selection itself is kept by SelectableListAdapter.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrorel.browse.items.CalendarItem;

import java.util.List;

import pt.ptempresas.cloudbackup.R;

public class CalendarListAdapter extends SelectableListAdapter {

	public CalendarListAdapter(Context context, List list, boolean isRestore) {
		super(context, list, isRestore);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarItem item = (CalendarItem) getItem(position);
		// The view type is the item's type value converted back to the enum; a non-null
		// convertView is reused as it is, relying on ListView to recycle only views of the same
		// type.
		switch (CalendarItem.CalendarType.fromCalendarValue(getItemViewType(position))) {
		case TYPE_HEADER:
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.calendar_separator_item, parent, false);
			}

			convertView.setClickable(false);

			TextView textView = (TextView) convertView.findViewById(R.id.separatorName);
			textView.setText(item.GetDisplayName());
			break;
		case TYPE_CALENDAR:
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.calendar_item, parent, false);
			}

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.calendarCheckBox);
			checkBox.setChecked(item.isSelected());
			if (isRestore()) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}

			TextView textView1 = (TextView) convertView.findViewById(R.id.calendarName);
			textView1.setText(item.GetDisplayName());
			break;
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every value returned by getItemViewType to be below this count.
		return CalendarItem.CalendarType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return ((CalendarItem) getItem(position)).GetType().getValue();
	}

}
