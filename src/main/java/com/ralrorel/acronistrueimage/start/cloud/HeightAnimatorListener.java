/*
 * Applies each animated height value to the sign-up fragment's gift layout, so it shrinks step by
 * step while KeyboardLayoutRunnable's animator runs. When the value reaches the target, it fixes
 * the outer container's layout height at its current height.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final KeyboardLayoutRunnable parent;
    final int targetHeight;

    HeightAnimatorListener(KeyboardLayoutRunnable parent, int targetHeight) {
        this.parent = parent;
        this.targetHeight = targetHeight;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int val = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams =
                parent.fragment.giftLayout.getLayoutParams();
        layoutParams.height = val;
        parent.fragment.giftLayout.requestLayout();
        //final layout is stable
        if (val == targetHeight) {
            //pin the container to its current height
            ViewGroup.LayoutParams containerLayoutParams =
                    parent.fragment.container.getLayoutParams();
            // getHeight() returns the last measured height. The pinned value therefore comes from
            // the layout before this step's requestLayout takes effect.
            containerLayoutParams.height = parent.fragment.container.getHeight();
            parent.fragment.container.requestLayout();
        }
    }
}
