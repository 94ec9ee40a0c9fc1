// Stand-in for Google Analytics v4 (play-services-analytics): records its settings and hits to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Analytics";

    private final int configResId;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
        Log.i(TAG, "tracker " + configResId);
    }

    public void enableExceptionReporting(boolean enable) {
        Log.i(TAG, "tracker " + configResId + " exception reporting " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, "tracker " + configResId + " advertising id collection " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(TAG, "tracker " + configResId + " auto activity tracking " + enabled);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * This only logs the hit with the current screen name; the library queues it for dispatch to
     * Google Analytics.
     */
    public void send(Map<String, String> params) {
        Log.i(TAG, "hit screen=" + screenName + " " + params);
    }
}
