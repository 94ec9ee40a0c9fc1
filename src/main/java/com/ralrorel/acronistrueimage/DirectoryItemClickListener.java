/*
 * Dialog click listener bound to one DirectoryItem: a click forwards that item, the dialog and the
 * which value to onItemDialogClick of the owning DirectoryBrowseActivity. Because the item is
 * fixed at creation, each item dialog needs its own listener.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;

import com.ralrorel.browse.items.DirectoryItem;

final class DirectoryItemClickListener implements DialogInterface.OnClickListener {
    private final DirectoryBrowseActivity activity;
    private final DirectoryItem item;

    private DirectoryItemClickListener(DirectoryBrowseActivity activity, DirectoryItem item) {
        this.activity = activity;
        this.item = item;
    }

    public static DialogInterface.OnClickListener create(DirectoryBrowseActivity activity,
                                                         DirectoryItem item) {
        return new DirectoryItemClickListener(activity, item);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onItemDialogClick(item, dialog, which);
    }
}
