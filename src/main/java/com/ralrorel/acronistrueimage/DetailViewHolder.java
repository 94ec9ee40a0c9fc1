/*
 * RecyclerView holder for one detail section's item view, keeping a reference to the adapter that
 * created it.
 */
package com.ralrorel.acronistrueimage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DetailViewHolder extends RecyclerView.ViewHolder {
    final DetailItemAdapter adapter;

    public DetailViewHolder(DetailItemAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
