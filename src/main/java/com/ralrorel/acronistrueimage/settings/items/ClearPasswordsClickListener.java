/*
 * Connects the confirmation dialog's Yes button to ClearPasswordsItem.onClearConfirmed, which asks
 * the engine to clean up archive passwords.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.DialogInterface;

final class ClearPasswordsClickListener implements DialogInterface.OnClickListener {
    private final ClearPasswordsItem item;

    private ClearPasswordsClickListener(ClearPasswordsItem item) {
        this.item = item;
    }

    public static DialogInterface.OnClickListener create(ClearPasswordsItem item) {
        return new ClearPasswordsClickListener(item);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.item.onClearConfirmed(dialog, which);
    }
}
