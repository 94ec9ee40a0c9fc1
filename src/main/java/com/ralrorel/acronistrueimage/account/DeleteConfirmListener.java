/*
 * Forwards the warning dialog's positive-button click to BackupSettingsFragment.onDeleteConfirmed,
 * which starts archive deletion. Instances are built only through create, because the constructor
 * is private.
 */
package com.ralrorel.acronistrueimage.account;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final BackupSettingsFragment owner;

    private DeleteConfirmListener(BackupSettingsFragment owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(BackupSettingsFragment owner) {
        return new DeleteConfirmListener(owner);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onDeleteConfirmed(dialog, which);
    }
}
