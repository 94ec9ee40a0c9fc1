/*
 * Keeps a dot indicator in step with a view pager. Whenever a page becomes selected, its position
 * is passed straight to the navigator as the checked item index.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.support.v4.view.ViewPager;

import com.ralrorel.widgets.DotNavigator;

class DotNavigatorPageListener extends ViewPager.SimpleOnPageChangeListener {

    final CloudStartFragment owner;
    final DotNavigator navigator;

    DotNavigatorPageListener(final CloudStartFragment owner, final DotNavigator navigator) {
        this.owner = owner;
        this.navigator = navigator;
    }

    @Override
    public void onPageSelected(int position) {
        navigator.setCheckedItemIndex(position);
    }
}
