package com.valvalia.movesum.analytics;

import android.text.TextUtils;

import com.valvalia.movesum.util.AppUtils;

import java.util.Map;

/**
 * An event named either by a fixed name or by parts joined on demand. Invalid input is reported,
 * not thrown.
 */
public class AnalyticsEvent extends ValidatedEvent {
    private String eventName;
    private String[] nameParts;
    private Map<String, String> stringProperties;

    @SuppressWarnings("WeakerAccess")
    private Map<String, Double> doubleProperties;

    AnalyticsEvent(EventBuilder builder) {
        // A missing name is only logged through reportError. The event is still built.
        if (TextUtils.isEmpty(builder.eventName) && (builder.nameParts == null || builder.nameParts.length == 0)) {
            reportError("An event type must be specified");
        }

        eventName = builder.eventName;
        nameParts = builder.nameParts;
        // Keeps the builder's own map rather than a copy, so later puts on the builder also appear
        // in this event.
        if (builder.stringProperties != null) {
            stringProperties = builder.stringProperties;
        }
        if (builder.doubleProperties != null) {
            doubleProperties = builder.doubleProperties;
        }
    }

    public String getName() {
        return buildName(":");
    }

    public String getNameWithSeparator(String separator) {
        return buildName(separator);
    }

    private String buildName(String separator) {
        // A non-empty eventName takes priority over nameParts, so the separator only matters for
        // events built from parts.
        if (!TextUtils.isEmpty(eventName)) {
            return eventName;
        }

        if (nameParts == null) {
            return "";
        }

        return AppUtils.join(separator, nameParts);
    }

    public Map<String, String> getStringProperties() {
        return stringProperties;
    }

    public Map<String, Double> getDoubleProperties() {
        return doubleProperties;
    }
}
