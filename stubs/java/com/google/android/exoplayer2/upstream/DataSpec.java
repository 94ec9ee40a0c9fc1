// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API): which bytes of which URI a data source is to read.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public static final int FLAG_ALLOW_GZIP = 1;

    public final Uri uri;
    public final byte[] postBody;
    public final long position;
    public final long length;
    public final int flags;

    /** The whole resource at uri, from its start. */
    public DataSpec(Uri uri) {
        this.uri = uri;
        this.postBody = null;
        this.position = 0;
        this.length = -1;
        this.flags = 0;
    }
}
