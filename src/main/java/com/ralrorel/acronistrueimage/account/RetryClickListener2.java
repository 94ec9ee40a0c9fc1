package com.ralrorel.acronistrueimage.account;

import android.view.View;

class RetryClickListener2 implements View.OnClickListener {
    final LocalErrorFragment fragment;

    RetryClickListener2(LocalErrorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The controller is fetched at click time rather than held by the listener.
        this.fragment.getBackupController().retryLocalBackup();
    }
}
