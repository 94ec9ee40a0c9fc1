/*
 * Dialog fragment base that reports itself to AppContext.trackScreen on every resume, using the
 * concrete subclass's simple class name as the screen name.
 */
package com.ralrorel.acronistrueimage.screens;

import android.support.v4.app.DialogFragment;

import com.ralrorel.acronistrueimage.AppContext;

public class AnalyticsDialogFragment extends DialogFragment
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
