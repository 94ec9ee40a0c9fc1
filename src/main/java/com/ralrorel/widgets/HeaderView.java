package com.ralrorel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Header row of a list; DividerItemDecoration draws no divider under it.
 */
public class HeaderView extends View {

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
