/*
 * Base for ListView adapters that serve a list supplied by the caller: the count and items come
 * straight from that list, item IDs are positions, and clear empties the same list before
 * notifying.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {

  private Context mContext;
  private List mListItems;
  protected LayoutInflater mInflater;

  public BaseListAdapter(Context context, List list) {
    mContext = context;
    mListItems = list;

    // The inflater is fetched once from the context and shared with subclasses through mInflater
    // and getInflater.
    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public Context getContext() {
    return mContext;
  }

  public List getListItems() {
    return mListItems;
  }

  public LayoutInflater getInflater() {
    return mInflater;
  }

  @Override
  public int getCount() {
    return mListItems.size();
  }

  @Override
  public Object getItem(int i) {
    return mListItems.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  public void clear() {
    mListItems.clear();
    notifyDataSetChanged();
  }
}
