package com.ralrorel.acronistrueimage.start;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;

/**
 * Fragment which animates its transitions with the given animation resource.
 *
 * @see #onCreateAnimation
 */
public class AnimatedFragment extends AnalyticsFragment {

    /**
     * Loads the animation used to add/remove the fragment and sets its interpolator.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        // Zero means no animation resource was given, so the superclass decides.
        if (nextAnim != 0) {
            // loadAnimation throws if nextAnim is not a valid animation resource.
            animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
            animation.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }
}
