/*
 * Row that swaps AboutFragment into content_frame of the FragmentActivity the row was built with.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralrorel.acronistrueimage.account.AboutFragment;
import com.ralrorel.settings.items.TextItem;

import pt.ptempresas.cloudbackup.R;

public class SupportItem extends TextItem {
    private FragmentActivity activity;

    public SupportItem(Context context) {
        super(context.getString(R.string.support));

        // A non-FragmentActivity context fails here, while the list is being built.
        if (!(context instanceof FragmentActivity)) {
            throw new ClassCastException(context.toString() + " must instanceof FragmentActivity.");
        }

        this.activity = (FragmentActivity)context;
    }

    @Override
    public void recycleView(Context context, View view) {
        // The transaction goes on the back stack, so Back returns to the settings.
        // commitAllowingStateLoss still commits after the activity state has been saved.
        this.activity
            .getSupportFragmentManager().beginTransaction()
            .setTransition(4097)
            .replace(R.id.content_frame, new AboutFragment())
            .addToBackStack((String)null)
            .commitAllowingStateLoss();
    }
}
