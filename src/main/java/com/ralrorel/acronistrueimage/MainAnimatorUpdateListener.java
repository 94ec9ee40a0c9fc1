/*
 * Animator update listener that passes each ValueAnimator frame update to
 * MainActivity.onAnimationUpdate, so the activity can read the animator's current value on every
 * frame.
 */
package com.ralrorel.acronistrueimage;

import android.animation.ValueAnimator;

final class MainAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final MainActivity activity;

    private MainAnimatorUpdateListener(final MainActivity activity) {
        this.activity = activity;
    }

    public static ValueAnimator.AnimatorUpdateListener create(final MainActivity activity) {
        return new MainAnimatorUpdateListener(activity);
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        activity.onAnimationUpdate(valueAnimator);
    }
}
