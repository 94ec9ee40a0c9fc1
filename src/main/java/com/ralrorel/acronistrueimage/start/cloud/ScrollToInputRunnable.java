/*
 * Animates the sign-up scroll view from its current scroll offset to the input layout's y
 * position. That position is relative to the input layout's parent and truncated to an int.
 * ScrollAnimatorListener applies each step.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.animation.ValueAnimator;

class ScrollToInputRunnable implements Runnable
{
    final SignUpFragment fragment;

    ScrollToInputRunnable(SignUpFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        ValueAnimator animator = ValueAnimator.ofInt(
            fragment.scrollView.getScrollY(),
            (int) fragment.inputLayout.getY());
        animator.addUpdateListener(new ScrollAnimatorListener(this));
        animator.start();
    }
}
