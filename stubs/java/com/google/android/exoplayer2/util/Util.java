// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API).
package com.google.android.exoplayer2.util;

import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }
}
