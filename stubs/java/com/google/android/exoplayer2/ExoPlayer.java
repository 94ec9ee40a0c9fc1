// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API): the player interface, its states and its listener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Real ExoPlayer also declares seekTo, stop and position getters, absent here.
 */
public interface ExoPlayer {

    interface EventListener {
        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void addListener(EventListener listener);

    void prepare(MediaSource mediaSource);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void release();
}
