/*
 * Orders and matches rows for the backup adapter's SortedList. Rows sort by category ordinal;
 * within a category the header comes first, then archive rows by lower-cased label. Ties between
 * labels are broken by ObjectUtils.compare on the items themselves. Two headers count as the same
 * item when they are equal, and two archive rows only when they are the same object.
 */
package com.ralrorel.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;

import com.ralrorel.adapters.model.BrowseItem;
import com.ralrorel.utils.ObjectUtils;

class BackupItemCallback extends SortedListAdapterCallback {
  final BackupGroupAdapter adapter;

  BackupItemCallback(BackupGroupAdapter adapter, RecyclerView.Adapter callback) {
    super(callback);
    this.adapter = adapter;
  }

  @Override
  public boolean areContentsTheSame(Object o, Object o1) {
    // This is false for any archive row, so SortedList treats every update of an archive row as a
    // content change and rebinds it.
    return isEqualHeader((BrowseItem) o, (BrowseItem) o1);
  }

  @Override
  public boolean areItemsTheSame(Object o, Object o1) {
    return isSameOrEqualHeader((BrowseItem) o, (BrowseItem) o1);
  }

  @Override
  public int compare(Object o, Object o1) {
    return compareItems((BrowseItem) o, (BrowseItem) o1);
  }

  public int compareItems(BrowseItem e1, BrowseItem e2) {
    int diff = e1.getCategory().ordinal() - e2.getCategory().ordinal();
    if (diff == 0) {
      if (e1.isSelectable() && e2.isSelectable() && e1.equals(e2))
        return 0;
      if (e1.isSelectable())
        return -1;
      if (e2.isSelectable())
        return 1;
      diff = ObjectUtils.compare(BackupGroupAdapter.toLowerCaseSafe(e1.getLabel()),
          BackupGroupAdapter.toLowerCaseSafe(e2.getLabel()));
      // Equal labels fall back to comparing the items themselves, so two archives with the same
      // label still get a fixed order.
      if (diff == 0)
        diff = ObjectUtils.compare(e1, e2);
    }
    return diff;
  }

  public boolean isEqualHeader(BrowseItem e1, BrowseItem e2) {
    return e1.isSelectable() && e2.isSelectable() && e1.equals(e2);
  }

  public boolean isSameOrEqualHeader(BrowseItem e1, BrowseItem e2) {
    return e1 == e2 || e1.isSelectable() && e2.isSelectable() && e1.equals(e2);
  }

}
