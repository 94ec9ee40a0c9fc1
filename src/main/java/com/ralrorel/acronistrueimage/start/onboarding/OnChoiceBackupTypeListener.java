/*
 * Callbacks a host implements to receive the backup-or-encrypt choice.
 */
package com.ralrorel.acronistrueimage.start.onboarding;

public interface OnChoiceBackupTypeListener {
    void onBackupChosen();
    void onEncryptionChosen();
}
