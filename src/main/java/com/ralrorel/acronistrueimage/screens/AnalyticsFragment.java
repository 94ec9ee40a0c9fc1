/*
 * Fragment base that reports itself to AppContext.trackScreen on each resume, named by its
 * concrete subclass's simple class name.
 */
package com.ralrorel.acronistrueimage.screens;

import android.support.v4.app.Fragment;

import com.ralrorel.acronistrueimage.AppContext;

public class AnalyticsFragment extends Fragment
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
