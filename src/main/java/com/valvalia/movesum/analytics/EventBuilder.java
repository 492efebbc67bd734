package com.valvalia.movesum.analytics;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Fields are package-private so that AnalyticsEvent can read them directly in its constructor.
 */
public class EventBuilder {
    Map<String, String> stringProperties;
    Map<String, Double> doubleProperties;
    String eventName;
    String[] nameParts;

    public EventBuilder(String eventName) {
        this.eventName = eventName;
    }

    /**
     * With a single String argument, Java chooses the String constructor over this varargs one, so
     * that value becomes eventName.
     */
    public EventBuilder(String... nameParts) {
        this.nameParts = nameParts;
    }

    public EventBuilder putString(String key, String value) {
        ensureStringProperties().put(key, value);

        return this;
    }

    /**
     * Ints are stored as strings in the string properties map.
     */
    public EventBuilder putInt(String key, int value) {
        ensureStringProperties().put(key, String.valueOf(value));
        return this;
    }

    public AnalyticsEvent build() {
        return new AnalyticsEvent(this);
    }

    /**
     * The map is created lazily. An event built with no puts has null string properties.
     */
    private Map<String, String> ensureStringProperties() {
        if (this.stringProperties == null) {
            this.stringProperties = new ArrayMap<>();
        }

        return this.stringProperties;
    }
}
