/*
 * Click listener for the phone list's backup button: each click goes to
 * EstimateAdapter.onBackupClicked, which asks the controller to start a backup.
 */
package com.ralrorel.acronistrueimage.estimate;

import android.view.View;

final class BackupClickListener implements View.OnClickListener {
    private final EstimateAdapter fragment;

    private BackupClickListener(EstimateAdapter fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EstimateAdapter fragment) {
        return new BackupClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onBackupClicked(view);
    }
}
