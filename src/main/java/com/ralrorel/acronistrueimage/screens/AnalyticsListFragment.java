package com.ralrorel.acronistrueimage.screens;

import android.support.v4.app.ListFragment;

import com.ralrorel.acronistrueimage.AppContext;

public class AnalyticsListFragment extends ListFragment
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

        // Reports the screen on every resume, including each time the list is shown again.
        AppContext.trackScreen(this);
    }
}
