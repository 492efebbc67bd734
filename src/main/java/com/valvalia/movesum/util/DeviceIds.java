/*
 * Reads two device identifiers: the advertising id from Google Play services and the
 * Settings.Secure ANDROID_ID.
 */
package com.valvalia.movesum.util;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class DeviceIds {

    /**
     * Blocking call into Play services that must run off the main thread; returns null when
     * services are missing, need repair, or fail with an IOException.
     */
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return adInfo.getId();
        } catch (GooglePlayServicesNotAvailableException e) {
        } catch (GooglePlayServicesRepairableException e) {
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Reads the ANDROID_ID setting through the content resolver on each call.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
