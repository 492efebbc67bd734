package com.valvalia.movesum.analytics;

import java.util.ArrayList;
import java.util.List;

import logging.debug.Logger;

/**
 * Process-wide fan-out of events to every registered implementation, in the order they were
 * registered.
 */
public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private List<AnalyticsImplementation> implementations;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }

        return instance;
    }

    private AnalyticsTracker() {
        implementations = new ArrayList<>();
    }

    /**
     * Duplicates are not checked. Adding the same implementation twice makes it receive each event
     * twice.
     */
    public void addImplementation(AnalyticsImplementation implementation) {
        implementations.add(implementation);
        Logger.log("Added AnalyticsImplementation: " + implementation);
    }

    public void trackEvent(AnalyticsEvent event) {
        for (AnalyticsImplementation implementation : implementations) {
            implementation.trackEvent(event);
        }
        // If an implementation throws, the loop stops, later implementations miss the event, and
        // nothing is logged.
        Logger.log("Tracked event " + event.getName() + " to " + implementations.size() + " analytics implementations");
    }

    public void trackMonetizationEvent(MonetizationEvent event) {
        for (AnalyticsImplementation implementation : implementations) {
            implementation.trackMonetizationEvent(event);
        }
        Logger.log("Tracked monetization event " + event.getEventType() + " to " + implementations.size() + " analytics implementations");
    }

    public void flushImplementations() {
        for (AnalyticsImplementation implementation : implementations) {
            implementation.flush();
        }
    }

    /**
     * Same as flushImplementations.
     */
    public void flush() {
        flushImplementations();
    }
}
