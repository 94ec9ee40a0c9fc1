/*
 * Analytics sink for valued events, millisecond timings, and exceptions flagged as fatal or
 * non-fatal.
 */
package com.ralrorel.engine.interfaces;

/**
 * Native interface for Analytics
 */
public interface AnalyticsNative {
    void trackEvent(String category, String action, String label, long value);
    void trackTiming(String category, long intervalInMilliseconds, String name, String label);
    void trackException(String description, boolean fatal);
}
