/*
 * Turns the positive button red once the error dialog is shown; this is done in onShow because
 * AlertDialog.getButton returns null until the dialog is created, which showing does.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ralrorel.utils.UIHelper;

final class ErrorDialogShowListener implements DialogInterface.OnShowListener {
    private final AlertDialog dialog;

    private ErrorDialogShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnShowListener create(AlertDialog dialog) {
        return new ErrorDialogShowListener(dialog);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(UIHelper.COLOR_RED);
    }
}
