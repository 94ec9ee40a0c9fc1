// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API): a source of media for the stand-in player.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /** Called once the source is open and its first bytes can be read. */
    interface Listener {
        void onSourceReady();
    }

    /** Stand-in only: opens the source and reads it to its end on the calling thread. */
    void load(Listener listener) throws IOException;
}
