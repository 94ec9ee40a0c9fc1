// Stand-in for Google Analytics v4 (play-services-analytics): hands out trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId: the tracker's XML configuration; the stand-in only names it in the log. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
