/*
 * Holds the views of one RecyclerView row and forwards taps and long presses on the row's root
 * view to listeners given by the owner. Before forwarding an event, it stores the row's current
 * adapter position as a tag on the tapped view under R.id.tag_position, so one shared listener can
 * tell which row was hit. Either listener may be null, and then that event is ignored.
 */
package com.ralrorel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pt.ptempresas.cloudbackup.R;

class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    View.OnClickListener clickListener;
    View.OnLongClickListener longClickListener;
    View root;
    View divider;
    ImageView icon;
    TextView info;
    TextView name;
    ImageView navigationIcon;

    ItemViewHolder(View v, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(v);

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;

        root = v.findViewById(R.id.root);
        divider = v.findViewById(R.id.divider);
        icon = (ImageView) v.findViewById(R.id.icon);
        info = (TextView) v.findViewById(R.id.info);
        name = (TextView) v.findViewById(R.id.name);
        navigationIcon = (ImageView) v.findViewById(R.id.navigationIcon);

        // The holder listens on root itself, so the row layout must contain R.id.root or these
        // calls fail on a null view.
        root.setOnClickListener(this);
        root.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            int position = getAdapterPosition();
            // When getAdapterPosition() returns NO_POSITION the tap is dropped and the listener is never called.
            if (position != RecyclerView.NO_POSITION) {
                // the listener reads the row position from the view's tag
                v.setTag(R.id.tag_position, position);
                clickListener.onClick(v);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                v.setTag(R.id.tag_position, position);
                // Returns whatever the listener reports, so the listener decides whether the long
                // press is consumed.
                return longClickListener.onLongClick(v);
            }
        }
        // With no listener or no valid position, the long press is not consumed and the view can
        // treat it normally.
        return false;
    }
}
