/*
 * A click handler for the retry button on the local-error screen; it asks the fragment's host to
 * retry the local backup.
 */
package com.ralrorel.acronistrueimage.account;

import android.view.View;

class LocalRetryClickListener implements View.OnClickListener {
    final LocalErrorFragment fragment;

    LocalRetryClickListener(LocalErrorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.getBackupController().retryLocalBackup();
    }
}
