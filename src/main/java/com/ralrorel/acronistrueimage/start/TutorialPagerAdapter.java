/*
 * Pager adapter that builds one TutorialFragment per page from three parallel resource-id arrays.
 */
package com.ralrorel.acronistrueimage.start;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    private int[] iconIds, titleIds, descriptionIds;

    public TutorialPagerAdapter(FragmentManager supportFragmentManager, int[] iconIds, int[] titleIds, int[] descriptionIds) {
        super(supportFragmentManager);
        this.iconIds = iconIds;
        this.titleIds = titleIds;
        this.descriptionIds = descriptionIds;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        // Page i takes element i of each array. This holds only because getCount keeps every
        // position below all three lengths.
        return TutorialFragment.newInstance(iconIds[position], titleIds[position], descriptionIds[position]);
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        // The count is the shortest array length, so extra entries in a longer array are ignored;
        // for example, lengths 4, 3 and 4 give three pages.
        return Math.min(iconIds.length, Math.min(titleIds.length, descriptionIds.length));
    }
}
