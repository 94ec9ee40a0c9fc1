package com.ralrorel.acronistrueimage.screens;

import android.support.v4.app.ef;

import com.ralrorel.acronistrueimage.AppContext;

/**
 * Each resume reports the screen again, so returning to it counts as a new view.
 */
public class AnalyticsActivity extends ef
                               implements AnalyticsScreen
{
    @Override
    public String getAnalyticsScreenName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        AppContext.trackScreen(this);
    }
}
