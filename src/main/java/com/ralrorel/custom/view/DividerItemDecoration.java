/*
 * Draws a divider drawable under RecyclerView rows and reserves room for it. getItemOffsets adds
 * dividerHeight pixels below every item. onDraw paints the divider into that gap for each visible
 * child, but skips HeaderView rows and any row whose next visible neighbour has a different class.
 */
package com.ralrorel.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.widgets.HeaderView;

import pt.ptempresas.cloudbackup.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int dividerHeight;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);

        divider = android.support.v4.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.divider_inset, null);

        dividerHeight = AppContext.getApplication().getResources().getDimensionPixelSize(R.dimen.divider_height);

        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // Each divider spans from the view's left edge, ignoring left padding, to the inner edge
        // of the right padding.
        int left = 0;

        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // The last visible child has no neighbour, so it gets a divider unless it is a header.
            View nextChild = i < childCount - 1 ? parent.getChildAt(i + 1) : null;

            // Don't draw divider next to the header
            if(child.getClass().equals(HeaderView.class)) {
                continue;
            }

            // Don't draw divider between rows that have different classes
            if (nextChild != null && !child.getClass().equals(nextChild.getClass())) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // Drawn just below the child's bottom margin, inside the dividerHeight gap that the
            // other getItemOffsets() reserves under each item.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is added below every item, headers included, even where onDraw draws nothing, so
        // the gap between rows does not depend on whether a divider is drawn.
        outRect.set(0, 0, 0, dividerHeight);
    }
}
