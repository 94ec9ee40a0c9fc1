/*
 * Runnable handed to archive deletion. When run, it tells BackupSettingsFragment the flow finished
 * so it can open the backup type chooser.
 */
package com.ralrorel.acronistrueimage.account;

final class EncryptionFlowDoneRunnable implements Runnable {
    private final BackupSettingsFragment owner;

    private EncryptionFlowDoneRunnable(BackupSettingsFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(BackupSettingsFragment owner) {
        return new EncryptionFlowDoneRunnable(owner);
    }

    @Override
    public void run() {
        owner.onEncryptionFlowDone();
    }
}
