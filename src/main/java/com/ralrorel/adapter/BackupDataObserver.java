/*
 * Watches the backup adapter's own change notifications and, after any range change or insertion,
 * asks it to recompute the header flag of every row. Removals and moves are not overridden here,
 * so they do not trigger that pass.
 */
package com.ralrorel.adapter;

import android.support.v7.widget.RecyclerView;

class BackupDataObserver extends RecyclerView.AdapterDataObserver {
  final BackupGroupAdapter adapter;

  BackupDataObserver(BackupGroupAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onItemRangeChanged(int positionStart, int itemCount) {
    super.onItemRangeChanged(positionStart, itemCount);
    adapter.updateHeaderVisibility();
  }

  @Override
  public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
    super.onItemRangeChanged(positionStart, itemCount, payload);
    adapter.updateHeaderVisibility();
  }

  @Override
  public void onItemRangeInserted(int positionStart, int itemCount) {
    super.onItemRangeInserted(positionStart, itemCount);
    adapter.updateHeaderVisibility();
  }
}
