/*
 * Adapts a ClickAction to a view click listener: each click first calls UIHelper.disableViewToTime
 * on the clicked view, then runs the action.
 */
package com.ralrorel.engine.control;

import android.view.View;

import com.ralrorel.utils.UIHelper;

public class ClickActionListener implements View.OnClickListener {
    private ClickAction action;

    public ClickActionListener(ClickAction action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        UIHelper.disableViewToTime(view);
        action.onActionTriggered();
    }
}
