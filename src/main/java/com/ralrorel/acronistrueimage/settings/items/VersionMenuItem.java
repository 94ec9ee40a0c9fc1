/*
 * Shows the app version as a settings row and counts rapid taps on it. One static handler posts a
 * single shared reset task, and each tap re-posts it, which both keeps the count alive and starts
 * its expiry. When enough taps land, support mode flips, the fragment's list is rebuilt with a new
 * adapter, and a toast reports the new mode.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.settings.SettingsFragment;
import com.ralrorel.settings.items.TwoLineItem;
import com.ralrorel.utils.AppHelper;

import pt.ptempresas.cloudbackup.R;

public class VersionMenuItem extends TwoLineItem {

    /**
     * Package-private so ResetTapCountTask can set it back to 0.
     */
    int tapCount;
    private SettingsFragment activity;
    private static final String TAG = VersionMenuItem.class.getName();

    /**
     * One handler, shared by every instance; each item removes and posts only its own reset task.
     */
    private static final Handler handler = new Handler();
    private Runnable resetTask = new ResetTapCountTask(this);

    public VersionMenuItem(SettingsFragment context) {
        super(context.getString(R.string.version), "1.1.1.184");
        this.activity = context;
    }
    // More than seven taps in quick succession toggle support mode; the count resets after 500 ms without a tap.
    @Override
    public void recycleView(Context context, android.view.View view) {
        tapCount++;
        // The eighth tap within the window flips support mode. Resetting the count here means
        // another eight taps are needed to flip it back.
        if(tapCount>7) {
            AppContext.setSupportMode(!AppContext.isSupportMode());
            // The adapter is rebuilt so that rows which depend on support mode are shown or hidden
            // right away.
            activity.setListAdapter(activity.createAdapter());
            AppHelper.showMessage(activity.getContext(), AppContext.isSupportMode() ? "Begin support" : "Support done", Toast.LENGTH_SHORT);
            tapCount = 0;
        }
        // Removing the pending reset before posting a new one restarts the 500 ms window on every
        // tap.
        handler.removeCallbacks(resetTask);
        handler.postDelayed(resetTask, 500);
    }
}
