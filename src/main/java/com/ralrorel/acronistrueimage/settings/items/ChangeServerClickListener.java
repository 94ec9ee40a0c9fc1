/*
 * Connects the dialog's "Change" button to ChangeServerItem.onServerEntered, passing the EditText
 * given at creation so the typed text is read at click time, not when the listener is built.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.DialogInterface;
import android.widget.EditText;

final class ChangeServerClickListener implements DialogInterface.OnClickListener {
    private final ChangeServerItem item;
    private final EditText editText;

    private ChangeServerClickListener(ChangeServerItem item, EditText editText) {
        this.item = item;
        this.editText = editText;
    }

    public static DialogInterface.OnClickListener create(ChangeServerItem item, EditText editText) {
        return new ChangeServerClickListener(item, editText);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.item.onServerEntered(this.editText, dialog, which);
    }
}
