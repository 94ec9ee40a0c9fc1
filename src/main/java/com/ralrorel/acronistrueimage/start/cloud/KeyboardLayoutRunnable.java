/*
 * Animates the gift layout's height down by the input layout's height, using heights read when it
 * runs. For example, a 600 px gift layout and a 200 px input layout give an animation from 600 to
 * 400. HeightAnimatorListener applies each value.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.animation.ValueAnimator;

class KeyboardLayoutRunnable implements Runnable
{
    final SignUpFragment fragment;

    KeyboardLayoutRunnable(SignUpFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        int fromValue = fragment.giftLayout.getHeight();
        int toValue = fromValue - fragment.inputLayout.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(fromValue, toValue);
        animator.addUpdateListener(new HeightAnimatorListener(this, toValue));
        animator.start();
    }
}
