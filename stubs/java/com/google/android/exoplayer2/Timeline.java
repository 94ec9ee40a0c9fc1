// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API): only a type here; the stand-in reports no timeline.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
