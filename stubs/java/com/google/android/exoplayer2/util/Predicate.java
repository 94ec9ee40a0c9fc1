// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API).
package com.google.android.exoplayer2.util;

public interface Predicate<T> {
    boolean evaluate(T input);
}
