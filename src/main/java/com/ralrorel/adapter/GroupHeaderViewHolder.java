/*
 * Holds the two views of a category header row: its title and the progress indicator that
 * BackupGroupAdapter.bindItem shows while the header is checked.
 */
package com.ralrorel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import pt.ptempresas.cloudbackup.R;

class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
	TextView groupName;
	View progressBar;

	GroupHeaderViewHolder(View itemView) {
		super(itemView);
		groupName = (TextView) itemView.findViewById(R.id.groupName);
		progressBar = itemView.findViewById(R.id.progress_bar);
	}
}
