/*
 * Scrolls the sign-up fragment's scroll view vertically to each animated value, always keeping the
 * horizontal position at 0. The animator comes from ScrollToInputRunnable.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.animation.ValueAnimator;

class ScrollAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
    final ScrollToInputRunnable parent;

    ScrollAnimatorListener(ScrollToInputRunnable parent)
    {
        this.parent = parent;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        int val = (int) animation.getAnimatedValue();
        this.parent.fragment.scrollView.scrollTo(0, val);
    }
}
