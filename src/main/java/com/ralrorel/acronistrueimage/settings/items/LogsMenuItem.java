package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;
import android.support.v4.app.z;
import android.view.View;

import com.ralrorel.acronistrueimage.account.LogViewFragment;
import com.ralrorel.settings.items.TextItem;

import pt.ptempresas.cloudbackup.R;

public class LogsMenuItem extends TextItem
{
    private z activity;

    public LogsMenuItem(Context context)
    {
        super("Logs");

        // Fails at construction rather than on the first tap when the context is not a z.
        if (!(context instanceof z))
            throw new ClassCastException(context.toString() + " must instanceof FragmentActivity.");

        // Cast once here so the tap handler needs no check.
        activity = (z) context;
    }

    @Override
    public void recycleView(Context context, View view)
    {
        // Replaces the main content with the log viewer and puts it on the back stack.
        activity.e().a().a(4097).b(R.id.content_frame, new LogViewFragment()).a((String)null).c();
    }
}
