package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;
import android.support.v7.app.ac;

import com.ralrorel.utils.UIHelper;

final class ErrorDialogShowListener implements DialogInterface.OnShowListener {
    private final ac dialog;

    private ErrorDialogShowListener(ac dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnShowListener create(ac dialog) {
        return new ErrorDialogShowListener(dialog);
    }

    @Override
    public void onShow(DialogInterface arg0) {
        dialog.a(DialogInterface.BUTTON_POSITIVE).setTextColor(UIHelper.COLOR_RED);
    }
}
