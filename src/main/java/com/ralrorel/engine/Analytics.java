package com.ralrorel.engine;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.interfaces.AnalyticsNative;
import com.google.android.gms.a.l;
import com.google.android.gms.a.m;
import com.google.android.gms.a.p;
import com.google.android.gms.a.s;

public class Analytics implements AnalyticsNative {
    private static Analytics mInstance = new Analytics();
    /**
     * trackClientEvent repeats this literal, so change both together.
     */
    private final String CLIENT_CATEGORY = "Android.Application";

    public static Analytics getInstance() {
        return mInstance;
    }

    public void trackClientEvent(String action, String label) {
        // Client events always carry value 0.
        mInstance.trackEvent("Android.Application", action, label, 0);
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        // Events are dropped when AppContext.getTracker() returns null. The same holds for timing
        // and exceptions.
        s t = AppContext.getTracker();
        if (t != null) {
            t.a(new l().a(category).b(action).c(label).a(value).a());
        }
    }

    @Override
    public void trackTiming(String category, long value, String name, String label) {
        // The value comes second in this signature but is passed last in the chain.
        s t = AppContext.getTracker();
        if (t != null) {
            t.a(new p().b(category).c(label).a(name).a(value).a());
        }
    }

    @Override
    public void trackException(String exception, boolean fatal) {
        s t = AppContext.getTracker();
        if (t != null) {
            t.a(new m().a(exception).a(fatal).a());
        }
    }
}
