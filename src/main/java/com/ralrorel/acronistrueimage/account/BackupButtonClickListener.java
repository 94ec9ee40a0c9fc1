/*
 * Forwards backup-button clicks to BackupSettingsFragment.onBackupButtonClicked. Instances come
 * only from create, because the constructor is private.
 */
package com.ralrorel.acronistrueimage.account;

import android.view.View;

final class BackupButtonClickListener implements View.OnClickListener {
    private final BackupSettingsFragment owner;

    private BackupButtonClickListener(BackupSettingsFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(BackupSettingsFragment owner) {
        return new BackupButtonClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onBackupButtonClicked(view);
    }
}
