package com.valvalia.movesum.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.omniata.android.sdk.Omniata;
import com.valvalia.movesum.R;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends events to the Omniata SDK. flush initializes the SDK, records a load event, and then
 * starts the alias lookup.
 */
public class OmniataAnalytics implements AnalyticsImplementation {
    Context context;
    private String apiKey;

    /**
     * Instance-wide properties that are merged into every event after the event's own properties.
     */
    private Map<String, String> stringProperties = new ArrayMap<>();
    private Map<String, Double> doubleProperties = new ArrayMap<>();

    public OmniataAnalytics(Context context) {
        this.context = context;
        this.apiKey = context.getResources().getString(R.string.omniata_main_api_key);
    }

    @Override
    public void trackEvent(AnalyticsEvent event) {
        // Order matters. A later put replaces the same key, so instance-wide values override an
        // event's own values.
        JSONObject properties = new JSONObject();
        addProperties(event.getStringProperties(), properties);
        addProperties(stringProperties, properties);
        addProperties(event.getDoubleProperties(), properties);
        addProperties(doubleProperties, properties);

        try {
            // Name parts are joined with underscores here, not with the ":" used by getName.
            Omniata.track(event.getNameWithSeparator("_"), properties);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void trackMonetizationEvent(MonetizationEvent event) {
        JSONObject properties = new JSONObject();
        addProperties(stringProperties, properties);
        addProperties(doubleProperties, properties);

        try {
            // These puts come last, so they replace any instance-wide property with the same key.
            properties.put("productid", event.getProductId());
            properties.put("transactionid", event.getTransactionId());
        } catch (JSONException ignored) {
            // THrown on NaN or infinity values. None of which has a way to occur in our use case
        }

        try {
            Omniata.trackRevenue(event.getPrice(), event.getCurrency(), properties);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void flush() {
        try {
            // The ID is persisted, so every flush passes the same user ID until the app's data is
            // cleared.
            String userId = getOrCreateTempUserId();
            // Initialization runs on every flush, before trackLoad. If it throws, the error is
            // logged and trackLoad still runs.
            Omniata.initialize(context, apiKey, userId, "lifesum");
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }

        JSONObject properties = new JSONObject();

        try {
            // Sends the device's Android API level under this key.
            properties.put("android_app_version", Build.VERSION.SDK_INT);
        } catch (JSONException ignored) {
            // THrown on NaN or infinities. None of which can occur in our use case
        }

        try {
            // fetchAdvertisingId runs only if trackLoad did not throw.
            Omniata.trackLoad(properties);
            fetchAdvertisingId();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Null or empty maps add nothing. Keys that already exist in json are replaced.
     */
    private void addProperties(Map<String, ?> properties, JSONObject json) {
        if (properties == null || properties.isEmpty()) {
            return;
        }

        for (String key : properties.keySet()) {
            try {
                json.put(key, properties.get(key));
            } catch (JSONException ignored) {
                // Only thrown on NaN/Infinity input
            }
        }
    }

    private void fetchAdvertisingId() {
        // AliasIdCallback sends the alias event back through this instance once the ID arrives.
        AdIdFetchTask fetchTask = new AdIdFetchTask(new AliasIdCallback(this), context);
        // The thread pool lets the fetch run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String getOrCreateTempUserId() {
        SharedPreferences preferences = context.getSharedPreferences("OMNIATA_PREFS", Context.MODE_PRIVATE);

        String userId = preferences.getString("TEMP_USER_ID", null);

        // A missing or empty ID is replaced by a new random UUID. apply() writes asynchronously,
        // and the new ID is returned at once.
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString();

            preferences.edit().putString("TEMP_USER_ID", userId).apply();
        }

        return userId;
    }
}
