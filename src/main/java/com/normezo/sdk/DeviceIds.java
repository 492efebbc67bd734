package com.normezo.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * The ids that name this device to the server, whether the server has confirmed them, and the
 * current session. Kept in the SDK's shared preferences. Records are stored under getId(), the
 * install id, which travels with the app's data.
 */
final class DeviceIds {

	/** A session resumes when its last activity closed less than 10 minutes ago. */
	private static final long SESSION_TIMEOUT = 600000L;

	private final SharedPreferences prefs;
	private final String androidId;
	private final String installId;
	private String sessionKey;
	private long sessionStart;
	private long sessionEnd;
	/** Set while the server's configuration is at hand, fresh or cached. */
	volatile boolean adFlag;

	DeviceIds() {
		Context context = SdkCore.getInstance().getContextRef().get();
		prefs = context.getSharedPreferences("NormeZoSharedPreferences", Context.MODE_PRIVATE);
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!prefs.contains("NormeZoInstallId")) {
			prefs.edit().putString("NormeZoInstallId", SdkUtils.randomUuid()).commit();
		}
		installId = prefs.getString("NormeZoInstallId", null);
		sessionKey = prefs.getString("NormeZoSessionKey", null);
		sessionStart = prefs.getLong("NormeZoSessionStart", 0);
		sessionEnd = prefs.getLong("NormeZoSessionEnd", 0);
	}

	/**
	 * All device ids that have records. Records travel with the install id, so there is one.
	 */
	static DeviceIds[] getAll() {
		return new DeviceIds[] { SdkCore.getInstance().getDeviceIds() };
	}

	static boolean hasPendingReports(String id, Set<AnalyticsReportType> types) {
		for (AnalyticsReportType type : types) {
			if (AnalyticsReport.count(id, type) > 0) {
				return true;
			}
		}
		return false;
	}

	String getId() {
		return installId;
	}

	/** Android's id of the device (and user). */
	String getAndroidId() {
		return androidId;
	}

	/** The SDK's own id of this install. */
	String getInstallId() {
		return installId;
	}

	boolean isConfirmed() {
		return prefs.getBoolean("NormeZoConfirmed", false);
	}

	void markConfirmed() {
		prefs.edit().putBoolean("NormeZoConfirmed", true).commit();
	}

	/**
	 * Begins with the device id, so the device's session-keyed records can be found.
	 */
	synchronized String getSessionKey() {
		return sessionKey;
	}

	synchronized boolean isNewSession() {
		return sessionKey == null || (sessionEnd != 0 && SdkUtils.currentTimeMillis() - sessionEnd > SESSION_TIMEOUT);
	}

	/**
	 * A new session gets its key and records the device's data; a resumed one goes on.
	 */
	void onSessionStart() {
		boolean isNew;
		synchronized (this) {
			isNew = isNewSession();
			if (isNew) {
				sessionStart = SdkUtils.currentTimeMillis();
				sessionKey = getId() + ":" + sessionStart;
			}
			sessionEnd = 0;
		}
		if (isNew) {
			recordDeviceInfo();
		}
	}

	synchronized void onSessionStop() {
		sessionEnd = SdkUtils.currentTimeMillis();
	}

	synchronized void saveSession() {
		prefs.edit().putString("NormeZoSessionKey", sessionKey).putLong("NormeZoSessionStart", sessionStart)
				.putLong("NormeZoSessionEnd", sessionEnd).commit();
	}

	/**
	 * The host may turn device tracking off, which also stops polling for rules.
	 */
	boolean isPollingDisabled() {
		return SdkCore.getInstance().getConfiguration().isDeviceTrackingDisabled();
	}

	void setAdFlag(boolean adFlag) {
		this.adFlag = adFlag;
	}

	private void recordDeviceInfo() {
		SdkCore core = SdkCore.getInstance();
		WeakReference<Context> context = core.getContextRef();
		core.sync(new Syncable(AnalyticsReportType.GENERAL_DATA).put("brand", Build.BRAND).put("model", Build.MODEL)
				.put("os", Build.VERSION.SDK_INT).put("app", SdkUtils.getAppVersionName()).put("sdk", core.getSdkVersion())
				.put("locale", context.get().getResources().getConfiguration().locale.toString()));
		VolumeInfo volume = DeviceInfoCollector.getVolume(context);
		if (volume != null) {
			core.sync(new Syncable(AnalyticsReportType.VOLUME_SENSOR_REPORT_TYPE).put("volume", volume.getVolume())
					.put("ringerMode", volume.getRingerMode()));
		}
		BatteryInfo battery = DeviceInfoCollector.getBattery(context);
		if (battery != null) {
			core.sync(new Syncable(AnalyticsReportType.BATTERY_SENSOR_REPORT_TYPE).put("level", battery.getLevel())
					.put("status", battery.getStatus()).put("plugged", battery.getPlugged()));
		}
		BrightnessInfo brightness = DeviceInfoCollector.getBrightness(context);
		if (brightness != null) {
			core.sync(new Syncable(AnalyticsReportType.BRIGHTNESS_SENSOR_REPORT_TYPE)
					.put("brightness", brightness.getBrightness()).put("mode", brightness.getMode()));
		}
		WifiNetwork[] networks = DeviceInfoCollector.getWifiNetworks(context);
		for (int i = 0; networks != null && i < networks.length; i++) {
			core.sync(new Syncable(AnalyticsReportType.WIFI_SENSOR_REPORT_TYPE).put("ssid", networks[i].getSsid())
					.put("bssid", networks[i].getBssid()).put("connected", networks[i].isConnected()));
		}
		Location location = DeviceInfoCollector.getLastLocation(context);
		if (location != null) {
			core.sync(new Syncable(AnalyticsReportType.LOCATION_SENSOR_REPORT_TYPE)
					.put("latitude", location.getLatitude()).put("longitude", location.getLongitude()));
		}
	}
}
