// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API).
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(Handler eventHandler) {
    }
}
