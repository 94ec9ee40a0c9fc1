/*
 * Supplies the name under which a screen is reported for analytics tracking.
 */
package com.ralrorel.acronistrueimage.screens;

public interface AnalyticsScreen
{
    String getAnalyticsScreenName();
}
