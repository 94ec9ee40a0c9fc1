/*
 * Row that opens FeedbackActivity with the context passed in on click.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralrorel.acronistrueimage.FeedbackActivity;
import com.ralrorel.settings.items.TextItem;

import pt.ptempresas.cloudbackup.R;

public class FeedbackItem extends TextItem {

    public FeedbackItem(Context context) {
        super(context.getString(R.string.send_feedback));
    }

    @Override
    public void recycleView(Context context, View view) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
