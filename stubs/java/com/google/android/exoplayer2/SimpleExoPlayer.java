// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API): plays a media source by reading it to its end through
// its data source on a background thread; states and errors reach the listeners on the main thread.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Unlike ExoPlayer, this stub ignores its context, track selector and load control, decodes and
 * renders nothing, and moves to STATE_ENDED as soon as the whole source has been read and
 * playWhenReady is set, so no playback time passes.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private volatile boolean released;
    private boolean playWhenReady;
    private boolean loaded;
    private int playbackState = STATE_IDLE;
    private Thread loadThread;

    SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final MediaSource mediaSource) {
        loaded = false;
        setState(STATE_BUFFERING);
        loadThread = new Thread(() -> {
            try {
                mediaSource.load(() -> mainHandler.post(() -> setState(STATE_READY)));
                mainHandler.post(() -> {
                    loaded = true;
                    if (playWhenReady) {
                        setState(STATE_ENDED);
                    }
                });
            } catch (IOException e) {
                if (!released) {
                    ExoPlaybackException error = ExoPlaybackException.createForSource(e);
                    mainHandler.post(() -> {
                        if (released) {
                            return;
                        }
                        playbackState = STATE_IDLE;
                        for (EventListener listener : listeners) {
                            listener.onPlayerError(error);
                        }
                    });
                }
            }
        }, "ExoPlayer stand-in loader");
        loadThread.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        setState(loaded && playWhenReady ? STATE_ENDED : playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void release() {
        released = true;
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
        if (loadThread != null) {
            loadThread.interrupt();
        }
    }

    private void setState(final int state) {
        playbackState = state;
        final boolean play = playWhenReady;
        mainHandler.post(() -> {
            if (released) {
                return;
            }
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(play, state);
            }
        });
    }
}
