/*
 * Sends client events, timings and exceptions to the analytics Tracker that AppContext supplies,
 * through one shared static instance. Each call looks the tracker up again, builds a single hit
 * with the Google Analytics HitBuilders and sends it. This class keeps no queue of its own, so a
 * hit made while no tracker is available is not stored for later.
 */
package com.ralrorel.engine;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.interfaces.AnalyticsNative;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics implements AnalyticsNative {
    private static Analytics mInstance = new Analytics();
    private final String CLIENT_CATEGORY = "Android.Application";

    public static Analytics getInstance() {
        return mInstance;
    }

    /**
     * Fixed client category and value 0, sent through the shared instance.
     */
    public void trackClientEvent(String action, String label) {
        mInstance.trackEvent("Android.Application", action, label, 0);
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        // Events are dropped when AppContext.getAnalyticsTracker() returns null. The same holds for timing
        // and exceptions.
        Tracker t = AppContext.getAnalyticsTracker();
        if (t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
        }
    }

    @Override
    public void trackTiming(String category, long value, String name, String label) {
        Tracker t = AppContext.getAnalyticsTracker();
        if (t != null) {
            // The timing name goes into the hit's variable field and the label into its label
            // field.
            t.send(new HitBuilders.TimingBuilder().setCategory(category).setLabel(label).setVariable(name).setValue(value).build());
        }
    }

    @Override
    public void trackException(String exception, boolean fatal) {
        Tracker t = AppContext.getAnalyticsTracker();
        if (t != null) {
            t.send(new HitBuilders.ExceptionBuilder().setDescription(exception).setFatal(fatal).build());
        }
    }
}
