/*
 * Acts as a base RecyclerView adapter over a plain List and turns clicks and long clicks on bound
 * rows into listener results. onBindViewHolder tags each item view with its position. The shared
 * click listeners read that tag back to find the item, then report code 0 for a click or 1 for a
 * long click. Subclasses draw rows in bindItem and attach clickListener and longClickListener
 * themselves.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import pt.ptempresas.cloudbackup.R;

public abstract class BaseItemAdapter extends RecyclerView.Adapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List items;
    private AdapterCallback listener;

    protected final View.OnClickListener clickListener =
        view -> onItemClick(view);

    protected final View.OnLongClickListener longClickListener =
        view -> onItemLongClick(view);

    protected final SparseArray viewCache = new SparseArray<>();

    public BaseItemAdapter(Context context, List items, AdapterCallback listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    void onItemClick(View view) {
        Object item = getItem( (Integer) view.getTag(R.id.tag_position) );
        // 0 reports a click
        notifyResult(0, item);
    }

    boolean onItemLongClick(View view) {
        Object item = getItem( (Integer) view.getTag(R.id.tag_position) );
        // 1 reports a long click
        notifyResult(1, item);
        // Returning true consumes the long click, so no normal click follows it.
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click handlers read this tag back; a view without it would fail when a null position
        // is unboxed.
        holder.itemView.setTag(R.id.tag_position, position);
        bindItem(holder, getItem( position ), position);
    }

    protected abstract void bindItem(final RecyclerView.ViewHolder holder, Object item, int position);

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only swaps the list; the caller must still notify the adapter so it redraws.
     */
    public void setItems(List items) {
        this.items = items;
    }

    protected boolean notifyResult(int callback, Object data) {
        if (listener != null) {
            listener.onAdapterResult(callback, data);
            return true;
        }
        return false;
    }
}
