/*
 * Forwards a dialog's cancel event to the PasswordCheckTask it was made for, passing the dialog on
 * to cancelHandler.
 */
package com.ralrorel.acronistrueimage.password;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final PasswordCheckTask task;

    private DialogCancelListener(PasswordCheckTask task) {
        this.task = task;
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static DialogInterface.OnCancelListener create(PasswordCheckTask task) {
        return new DialogCancelListener(task);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancelHandler(dialog);
    }
}
