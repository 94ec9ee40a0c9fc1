// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API): only the controller's visibility listener is used.
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private PlaybackControlView() {
    }
}
