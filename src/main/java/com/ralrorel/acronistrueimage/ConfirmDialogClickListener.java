/*
 * Dialog button listener that forwards any click to the owning error fragment's retry action.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener
{
    final ErrorDialogFragment owner;

    ConfirmDialogClickListener(ErrorDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.onRetry();
    }
}
