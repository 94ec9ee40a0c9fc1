/*
 * Connects a choice in the connection dialog to ConnectionItem.onConnectionSelected, passing the
 * context captured at creation so the item can rebuild its subtitle text.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;
import android.content.DialogInterface;

final class ConnectionClickListener implements DialogInterface.OnClickListener {
    private final ConnectionItem item;
    private final Context context;

    private ConnectionClickListener(ConnectionItem item, Context context) {
        this.item = item;
        this.context = context;
    }

    public static DialogInterface.OnClickListener create(ConnectionItem item, Context context) {
        return new ConnectionClickListener(item, context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.item.onConnectionSelected(this.context, dialog, which);
    }
}
