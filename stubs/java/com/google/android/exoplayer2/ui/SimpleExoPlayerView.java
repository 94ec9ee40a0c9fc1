// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API): a plain view that holds the player; a touch shows or
// hides the (drawn-less) controller and tells the visibility listener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Unlike ExoPlayer's view, no video surface is drawn, and setPlayer only stores the player without
 * attaching a surface or adding listeners to it.
 */
public final class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private PlaybackControlView.VisibilityListener visibilityListener;
    private boolean controllerVisible;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        controllerVisible = !controllerVisible;
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(controllerVisible ? View.VISIBLE : View.GONE);
        }
        return true;
    }
}
