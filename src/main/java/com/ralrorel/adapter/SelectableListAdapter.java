/*
 * Adds selection and a restore mode to the list adapter. Selected items are flagged on the item
 * itself and also kept in a set. getSelectedItems groups that set by source ID into nested maps.
 * Leaving restore mode clears every selection.
 */
package com.ralrorel.adapter;

import android.content.Context;

import com.ralrorel.browse.items.BaseProviderItem;
import com.ralrorel.engine.ProviderItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class SelectableListAdapter extends BaseListAdapter {

  private HashSet mSelectedItems;
  private boolean mIsRestore;

  public SelectableListAdapter(Context context, List list, boolean isRestore) {
    super(context, list);

    mSelectedItems = new HashSet();
    mSelectedItems.clear();

    mIsRestore = isRestore;
  }

  public void selectAll() {

    // Items without a source ID or item ID are skipped, so selectAll never adds them to the set.
    for (BaseProviderItem item : (List<BaseProviderItem>) getListItems()) {
      if (item.getSourceID() != null && item.getItemID() != null) {
        item.setSelected(true);
        mSelectedItems.add(item);
      }
    }

    notifyDataSetChanged();
  }

  public boolean toggleItem(BaseProviderItem item) {
    // Flips the item's flag and its membership in the set together, so the two stay in step for
    // items passed here.
    if (item.isSelected()) {
      item.setSelected(false);
      mSelectedItems.remove(item);
    } else {
      item.setSelected(true);
      mSelectedItems.add(item);
    }

    notifyDataSetChanged();
    return item.isSelected();
  }

  public void clearSelectedItems() {
    List list = getListItems();

    for (BaseProviderItem item : (List<BaseProviderItem>) list) {
      item.setSelected(false);
    }

    mSelectedItems.clear();

    notifyDataSetInvalidated();
  }

  public HashMap getSelectedItems() {
    // The result maps source ID to a map of item ID to provider item; for example, two selected
    // items from source S with IDs 1 and 2 give {S: {1: p1, 2: p2}}.
    HashMap resultsMap = new HashMap();
    for (BaseProviderItem item : (HashSet<BaseProviderItem>) mSelectedItems) {
      String sourceId = item.getSourceID();
      String itemId = item.getItemID();
      ProviderItem providerItem = item.getProviderItem();

      HashMap map = (HashMap) resultsMap.get(sourceId);
      if (map == null) {
        map = new HashMap();
        resultsMap.put(sourceId, map);
      }

      map.put(itemId, providerItem);
    }

    return resultsMap;
  }

  public int getSelectedItemsCount() {
    return mSelectedItems.size();
  }

  public boolean isRestorePossible() {
    // True once at least one item is selected.
    return mSelectedItems.size() > 0;
  }

  public void setRestoreMode(boolean restore) {
    mIsRestore = restore;

    if (!mIsRestore) {
      clearSelectedItems();
    }
  }

  public boolean isRestore() {
    return mIsRestore;
  }
}
