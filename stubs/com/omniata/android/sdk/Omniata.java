package com.omniata.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Omniata analytics SDK: it keeps and logs the events it is given. Like the SDK,
 * it refuses events with an IllegalStateException until initialize has been called.
 */
public class Omniata {
    private static final String TAG = "Omniata";
    private static final List<String> events = new ArrayList<>();
    private static boolean initialized;

    public static synchronized void initialize(Context context, String apiKey, String userId, String organization) {
        initialized = true;
        Log.i(TAG, "Initialized for user " + userId + " of " + organization);
    }

    public static void track(String eventType, JSONObject parameters) {
        keep(eventType, parameters);
    }

    public static void trackLoad(JSONObject parameters) {
        keep("om_load", parameters);
    }

    public static void trackRevenue(double total, String currencyCode, JSONObject parameters) {
        keep("om_revenue " + total + " " + currencyCode, parameters);
    }

    /**
     * The events kept so far, each as its type and parameters.
     */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private static synchronized void keep(String eventType, JSONObject parameters) {
        if (!initialized) {
            throw new IllegalStateException("Omniata is not initialized");
        }
        String event = eventType + " " + parameters;
        events.add(event);
        Log.i(TAG, event);
    }
}
