package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralrorel.acronistrueimage.account.LogViewFragment;
import com.ralrorel.settings.items.TextItem;

import pt.ptempresas.cloudbackup.R;

public class LogsMenuItem extends TextItem
{
    private FragmentActivity activity;

    public LogsMenuItem(Context context)
    {
        super("Logs");

        // Fails at construction rather than on the first tap when the context is not a FragmentActivity.
        if (!(context instanceof FragmentActivity))
            throw new ClassCastException(context.toString() + " must instanceof FragmentActivity.");

        // Cast once here so the tap handler needs no check.
        activity = (FragmentActivity) context;
    }

    @Override
    public void recycleView(Context context, View view)
    {
        // Replaces the main content with the log viewer and puts it on the back stack.
        activity.getSupportFragmentManager().beginTransaction().setTransition(4097).replace(R.id.content_frame, new LogViewFragment()).addToBackStack((String)null).commitAllowingStateLoss();
    }
}
