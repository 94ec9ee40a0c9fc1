/*
 * Fragment back-stack listener that calls MainActivity.updateBackStack whenever the support
 * FragmentManager reports a back-stack change, passing no arguments.
 */
package com.ralrorel.acronistrueimage;

import android.support.v4.app.FragmentManager;

final class MainBackStackListener implements FragmentManager.OnBackStackChangedListener {
    private final MainActivity activity;

    private MainBackStackListener(final MainActivity activity) {
        this.activity = activity;
    }

    public static FragmentManager.OnBackStackChangedListener create(final MainActivity activity) {
        return new MainBackStackListener(activity);
    }

    @Override
    public void onBackStackChanged() {
        activity.updateBackStack();
    }
}
