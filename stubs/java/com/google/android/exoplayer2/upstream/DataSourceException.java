// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API): a data source error with a reason.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class DataSourceException extends IOException {
    public static final int POSITION_OUT_OF_RANGE = 0;

    public DataSourceException(int reason) {
        super("Reason: " + reason);
    }
}
