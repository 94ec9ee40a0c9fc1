/*
 * One-shot global layout listener. After the first layout pass it compares the list frame's
 * content height with the frame's own height. If the content is shorter, it unanchors the frame
 * from above the protection layout and places the protection layout below it.
 */
package com.ralrorel.acronistrueimage.account;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

// When the list does not fill its frame, the protection layout is moved right below the list
class LayoutAdjustListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BackupSettingsFragment owner;
    final View listFrame;
    final View rootView;
    final View protectionLayout;

    LayoutAdjustListener(final BackupSettingsFragment owner, final View listFrame, final View rootView, final View protectionLayout){
        this.owner = owner;
        this.listFrame = listFrame;
        this.rootView = rootView;
        this.protectionLayout = protectionLayout;
    }

    @Override
    public void onGlobalLayout() {
        final boolean fullFrame = UIHelper.getChildHeight(listFrame) >= listFrame.getHeight();
        // Removed at once so that the layout change made below does not trigger this check again.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (!fullFrame) {
            final RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) listFrame.getLayoutParams();
            // Anchor 0 clears the ABOVE rule. For example, 300px of content in an 800px frame
            // reaches this branch.
            lp1.addRule(RelativeLayout.ABOVE, 0);
            listFrame.setLayoutParams(lp1);

            final RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) protectionLayout.getLayoutParams();
            lp2.addRule(RelativeLayout.BELOW, R.id.list_frame);
            protectionLayout.setLayoutParams(lp2);
         }
    }
}
