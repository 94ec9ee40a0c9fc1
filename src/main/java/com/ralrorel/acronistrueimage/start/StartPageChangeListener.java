/*
 * ViewPager listener that keeps the activity's dot navigator in step with the pager by checking
 * the dot whose index equals the newly selected page.
 */
package com.ralrorel.acronistrueimage.start;

import android.support.v4.view.ViewPager;

class StartPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final StartActivity activity;

    StartPageChangeListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.dotNavigator.setCheckedItemIndex(position);
    }
}
