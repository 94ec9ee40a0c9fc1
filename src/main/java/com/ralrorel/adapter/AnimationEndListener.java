/*
 * Runs the owning OnboardingAdapter's callback when an animation ends; OnboardingAdapter attaches
 * it only to the last row's animation.
 */
package com.ralrorel.adapter;

import android.view.animation.Animation;

class AnimationEndListener extends OwnerAnimationListener {

    final OnboardingAdapter owner;

    AnimationEndListener(OnboardingAdapter owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.runCallback();
    }
}
