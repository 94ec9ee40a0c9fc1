/*
 * Turns the release of the Back key on an error dialog into the owning fragment's cancel action.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyDialogListener implements DialogInterface.OnKeyListener
{
    final ErrorDialogFragment owner;

    BackKeyDialogListener(ErrorDialogFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Key events arrive for both down and up, so checking ACTION_UP gives one cancel per
        // press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            owner.onCancel();
        // Returns false so the dialog's own Back handling still runs after onCancel.
        return false;
    }

}
