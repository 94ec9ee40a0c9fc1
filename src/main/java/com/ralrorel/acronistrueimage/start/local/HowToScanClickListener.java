/*
 * Routes clicks on the how-to page's scan button to that fragment's onScanButtonClick. Instances
 * come only from create, because the constructor is private.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.view.View;

final class HowToScanClickListener implements View.OnClickListener {
    private final HowToFragment fragment;

    private HowToScanClickListener(final HowToFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final HowToFragment fragment) {
        return new HowToScanClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onScanButtonClick(v);
    }
}
