/*
 * Hides the given view once its fade-out ends, so the faded warning icon in a BackupAdapter row
 * stops taking layout space.
 */
package com.ralrorel.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutListener extends AnimatorListenerAdapter {
    final View view;
    final BackupAdapter owner;
    FadeOutListener(BackupAdapter owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
