/*
 * Backs a navigation drawer list in which each row shows a text label from items and, when the
 * icons list reaches that position, an icon from a resource id. getView reuses a recycled row when
 * it is given one, and it resets the icon, text colour and background on every call so that a
 * reused row never keeps the previous row's look. setSelectedPosition stores the single
 * highlighted row and calls notifyDataSetChanged so that the list redraws with the new highlight.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.utils.UIHelper;

import java.util.List;

import pt.ptempresas.cloudbackup.R;

public class DrawerAdapter extends BaseAdapter {
	private List items;
	private List icons;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * A value of -1 means no row is highlighted, because getView only highlights when this value
	 * is non-negative.
	 */
	private int selectedPosition = -1;
	
	public DrawerAdapter( Context context, List items, List icons){
		this.context = context;
		this.items = items;
		this.icons = icons;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if ( v == null ){
			v = inflater.inflate(R.layout.drawer_item_row, parent, false);
		}
		TextView row = (TextView) v.findViewById(R.id.rowText);
		row.setText( (CharSequence)items.get(position) );
		
		/* Show the row's icon if one is provided for this position */
		ImageView icon = (ImageView) v.findViewById(R.id.rowIcon);
        // The icons list may be shorter than items, and rows past its end get their image cleared
        // because a recycled row may still show an old icon.
        if (icons.size() > position) {
			icon.setImageResource((Integer) icons.get(position));
			UIHelper.colorImageView(icon);
		} else {
			icon.setImageBitmap(null);
		}
		
		
		/* Highlight the row if it is the selected one */
		if ( selectedPosition >= 0 && selectedPosition == position ){
			row.setTextColor(ContextCompat.getColor(context, R.color.primary));
			v.setBackgroundResource(R.color.menu_selected);
			UIHelper.colorImageView(icon);
		} else {
			row.setTextColor(ContextCompat.getColor(context, R.color.black));
			v.setBackgroundResource(android.R.color.transparent);
			UIHelper.colorImageView(icon, R.color.menu_icon_default);
		}
		
		return v;
	}
	
	/**
	 * The list redraws right away, so the old row loses its highlight and the new row gains it in
	 * the same pass.
	 */
	public void setSelectedPosition( int position ){
		this.selectedPosition = position;
		notifyDataSetChanged();
	}
}
