/*
 * Click listener for the tablet start-backup button; it passes the clicked view to
 * EstimateTabletFragment.onBackupClicked, which starts a backup through the controller.
 */
package com.ralrorel.acronistrueimage.estimate;

import android.view.View;

final class TabletBackupClickListener implements View.OnClickListener {
    private final EstimateTabletFragment fragment;

    private TabletBackupClickListener(EstimateTabletFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EstimateTabletFragment fragment) {
        return new TabletBackupClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onBackupClicked(view);
    }
}
