/*
 * Fixed map from each backup category to the string resource used as its header title;
 * BackupGroupAdapter keeps one static instance and reports its size through groupTitleCount.
 */
package com.ralrorel.adapter;

import com.ralrorel.adapters.model.ItemCategory;

import java.util.HashMap;

import pt.ptempresas.cloudbackup.R;

final class GroupTitleMap extends HashMap {

  GroupTitleMap() {
    put(ItemCategory.THIS, R.string.this_device);
    put(ItemCategory.MOBILE, R.string.mobile_backups);
    put(ItemCategory.DESKTOP, R.string.computer_backups);
    put(ItemCategory.ARCHIVE, R.string.archive_backups);
    put(ItemCategory.SYNC, R.string.sync_backups);
  }

}
