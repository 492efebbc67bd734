package com.valvalia.movesum.analytics;

/**
 * One analytics backend. AnalyticsTracker forwards every event and every flush to each registered
 * implementation.
 */
public interface AnalyticsImplementation {
    void trackEvent(AnalyticsEvent event);
    void trackMonetizationEvent(MonetizationEvent event);
    void flush();
}
