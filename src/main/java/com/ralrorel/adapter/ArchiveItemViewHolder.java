/*
 * Holds the views of one archive row and forwards taps and long presses to listeners supplied by
 * the adapter. Before forwarding, it stores the row's current adapter position on the tapped view
 * as a tag under R.id.tag_position. A single shared listener can then read that tag to tell which
 * row was hit.
 */
package com.ralrorel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pt.ptempresas.cloudbackup.R;

class ArchiveItemViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {
	TextView subHeader;
	View paddingView;
	View root;
	TextView archiveName;
	TextView lastBackupDate;
	ImageView deviceIcon;
	View encrypted;
	ImageView navigationIcon;
	View.OnClickListener clickListener;
	View.OnLongClickListener longClickListener;

	ArchiveItemViewHolder(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		super(itemView);

		this.clickListener = clickListener;
		this.longClickListener = longClickListener;

		subHeader = (TextView) itemView.findViewById(R.id.sub_header);
		paddingView = itemView.findViewById(R.id.paddingView);
		root = itemView.findViewById(R.id.root);
		archiveName = (TextView) itemView.findViewById(R.id.archiveName);
		lastBackupDate = (TextView) itemView.findViewById(R.id.lastBackupDate);
		deviceIcon = (ImageView) itemView.findViewById(R.id.deviceIcon);
		encrypted = itemView.findViewById(R.id.encrypted);
		navigationIcon = (ImageView) itemView.findViewById(R.id.navigationIcon);

		// Only the view with id root gets the listeners, so the v passed to onClick and
		// onLongClick is that view, and the position tag is set on it.
		root.setOnClickListener(this);
		root.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			int position = getAdapterPosition();
			// getAdapterPosition returns -1 while the row is being removed or the adapter has
			// pending changes, so taps in that window are dropped.
			if (position != -1) {
				v.setTag(R.id.tag_position, position);
				clickListener.onClick(v);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (longClickListener != null) {
			int position = getAdapterPosition();
			if (position != -1) {
				v.setTag(R.id.tag_position, position);
				return longClickListener.onLongClick(v);
			}
		}

		// Returning false when there is no listener or no position tells the framework the long
		// press was not consumed.
		return false;
	}
}
