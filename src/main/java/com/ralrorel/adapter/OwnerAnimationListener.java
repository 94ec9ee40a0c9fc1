package com.ralrorel.adapter;

import android.view.animation.Animation;

/**
 * Animation listener bound to an OnboardingAdapter; subclasses override the events they need.
 */
class OwnerAnimationListener implements Animation.AnimationListener {

    final OnboardingAdapter owner;

    OwnerAnimationListener(OnboardingAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
