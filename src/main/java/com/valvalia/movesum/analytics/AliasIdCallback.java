package com.valvalia.movesum.analytics;

import android.text.TextUtils;

import com.valvalia.movesum.util.DeviceIds;

/**
 * Tracks the alias event directly on the Omniata instance, not through AnalyticsTracker, so other
 * implementations never receive it.
 */
class AliasIdCallback implements AdIdCallback {
    final OmniataAnalytics omniata;

    AliasIdCallback(OmniataAnalytics omniata) {
        this.omniata = omniata;
    }

    @Override
    public void onAdvertisingIdReceived(String advertisingId) {
        // Two strings select the varargs constructor, so the name is built from parts and joined
        // with "_" by Omniata.
        EventBuilder builder = new EventBuilder("om", "alias");
        builder.putString("om_android_id", DeviceIds.getAndroidId(omniata.context));

        // It's possible we couldn't fetch the advertising ID.
        // In that case we don't include it.
        if (!TextUtils.isEmpty(advertisingId)) {
            builder.putString("om_google_aid", advertisingId);
        }

        omniata.trackEvent(builder.build());
    }
}
