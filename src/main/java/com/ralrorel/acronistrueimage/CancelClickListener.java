/*
 * Shared listener that does nothing on click, so a dialog button using it just closes the dialog;
 * getInstance returns the one stateless instance.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private static final CancelClickListener INSTANCE = new CancelClickListener();

    private CancelClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
