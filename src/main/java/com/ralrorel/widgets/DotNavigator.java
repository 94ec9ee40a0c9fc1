package com.ralrorel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Row of dots, one per page; the dot of the current page is checked. Each dot is drawn with the
 * item drawable, a state list with a checked state.
 */
public class DotNavigator extends LinearLayout {

    private int itemResId;

    public DotNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setItemResId(int itemResId) {
        this.itemResId = itemResId;
    }

    /**
     * Rebuilds the dots with the item drawable set before.
     */
    public void setItemCount(int count) {
        removeAllViews();
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            RadioButton dot = new RadioButton(getContext());
            dot.setButtonDrawable(itemResId);
            dot.setPadding(padding, padding, padding, padding);
            dot.setClickable(false);
            dot.setFocusable(false);
            addView(dot);
        }
    }

    public void setCheckedItemIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ((RadioButton) getChildAt(i)).setChecked(i == index);
        }
    }
}
