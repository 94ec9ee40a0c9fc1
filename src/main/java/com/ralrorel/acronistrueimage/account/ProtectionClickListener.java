/*
 * Forwards taps on the encryption row to BackupSettingsFragment.onProtectionClicked. It is
 * attached only when encryption can be toggled and is built only through create.
 */
package com.ralrorel.acronistrueimage.account;

import android.view.View;

final class ProtectionClickListener implements View.OnClickListener {
    private final BackupSettingsFragment owner;

    private ProtectionClickListener(BackupSettingsFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(BackupSettingsFragment owner) {
        return new ProtectionClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onProtectionClicked(view);
    }
}
