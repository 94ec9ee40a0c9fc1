/*
 * Connects the dialog's "Default" button to ChangeServerItem.onServerDefault, which resets the
 * router server by passing null.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.DialogInterface;

final class DefaultServerClickListener implements DialogInterface.OnClickListener {
    private final ChangeServerItem item;

    private DefaultServerClickListener(ChangeServerItem item) {
        this.item = item;
    }

    public static DialogInterface.OnClickListener create(ChangeServerItem item) {
        return new DefaultServerClickListener(item);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.item.onServerDefault(dialog, which);
    }
}
