/*
 * Acts as a base RecyclerView adapter backed by a SortedList, which must be supplied through
 * setDiffer before any item is added, counted or read. Items are added one at a time or in bulk
 * and read by position from that list. Clicks and long clicks report code 0 or 1 with the item to
 * the listener. Unlike BaseItemAdapter, onBindViewHolder sets no position tag, so a subclass using
 * these click listeners must set R.id.tag_position itself.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import pt.ptempresas.cloudbackup.R;

public abstract class DiffBaseAdapter extends RecyclerView.Adapter {
    protected android.support.v7.util.SortedList differ;
    protected Context context;
    protected LayoutInflater inflater;
    private AdapterResultListener listener;

    protected final View.OnClickListener clickListener =
        view -> onItemClick(view);

    protected final View.OnLongClickListener longClickListener =
        view -> onItemLongClick(view);

    public DiffBaseAdapter(Context context, AdapterResultListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    void onItemClick(View view) {
        Object item = getItem(
            (Integer) view.getTag(R.id.tag_position));
        // 0 reports a click
        notifyResult(0, item);
    }

    boolean onItemLongClick(View view) {
        Object item = getItem(
            (Integer) view.getTag(R.id.tag_position));
        // 1 reports a long click
        notifyResult(1, item);
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, getItem( position ), position);
    }

    protected abstract void bindItem(final RecyclerView.ViewHolder holder, Object item, int position);

    public void addItem(Object item) {
        // SortedList places the item by its own ordering, so positions of other items can shift
        // after each add.
        differ.add(item);
    }

    public void submitList(List items) {
        // Adds to the existing contents rather than replacing them; call clearItems first for a
        // full replacement.
        differ.addAll(items);
    }

    public Object getItem(int position) {
        return differ.get(position);
    }

    @Override
    public int getItemCount() {
        return differ.size();
    }

    public void setDiffer(android.support.v7.util.SortedList differ) {
        this.differ = differ;
    }

    public void clearItems() {
        differ.clear();
    }

    protected boolean notifyResult(int callback, Object data) {
        if (listener != null) {
            listener.onAdapterResult(callback, data);
            return true;
        }
        return false;
    }
}
