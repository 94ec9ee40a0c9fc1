/*
 * Positive-button listener for the recover-anyway dialog; a click goes to the fragment's
 * onRecoverConfirmed, which starts recovery on the host activity. It keeps a fragment reference,
 * so one is built per fragment.
 */
package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;

final class RecoverAnywayClickListener implements DialogInterface.OnClickListener {
    private final RecoverAnywayDialogFragment fragment;

    private RecoverAnywayClickListener(RecoverAnywayDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(RecoverAnywayDialogFragment fragment) {
        return new RecoverAnywayClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onRecoverConfirmed(dialog, which);
    }
}
