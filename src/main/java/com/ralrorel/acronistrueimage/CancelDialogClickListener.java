/*
 * Dialog button listener that forwards any click to the owning error fragment's cancel action.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener
{
    final ErrorDialogFragment owner;

    CancelDialogClickListener(ErrorDialogFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.onCancel();
    }
}
