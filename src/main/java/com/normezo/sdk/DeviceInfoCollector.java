/*
 * Reads device state on demand through a weak context reference: music volume, battery, screen
 * brightness, visible Wi-Fi networks and last known location. The methods are static and keep no
 * state. Most return null when the reference is null or cleared, a needed service or permission is
 * missing, or an exception is caught and logged. Readings come back in small holder classes whose
 * -999 defaults mark values left unset.
 */
package com.normezo.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

final class DeviceInfoCollector {
	static VolumeInfo getVolume(final WeakReference<Context> context) {
		VolumeInfo vol = null;
		try {
			if (context == null || context.get() == null)
				return null;
			AudioManager audioManager = (AudioManager) context.get()
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager == null)
				return null;
			float currentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Guards the division below, so a stream reporting a maximum of 0 yields no reading.
			if (maxVolume == 0)
				return null;
			vol = new VolumeInfo();
			// Example: a current volume of 7 and a maximum of 15 give 46.67, which rounds to 47.
			float relativeVolume = (currentVolume / maxVolume) * 100f;
			vol.volume = Math.round(relativeVolume);
			vol.ringerMode = audioManager.getRingerMode();
			return vol;
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		// Reached only after an exception. If that exception came after vol was created, the
		// partial reading is returned with ringerMode still -999.
		return vol;
	}

	static BatteryInfo getBattery(final WeakReference<Context> context) {
		BatteryInfo batt = null;
		try {
			if (context != null && context.get() != null) {
				IntentFilter filter = new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED);
				// Registering a null receiver for the sticky battery-changed broadcast returns the
				// last such intent without leaving a receiver registered.
				Intent statusIntent = context.get().registerReceiver(null,
						filter);
				if (statusIntent != null) {
					batt = new BatteryInfo();
					// Level and scale are held as floats so the division keeps its fraction: level
					// 3 with scale 4 gives 0.75, stored as 75.
					float level = statusIntent.getIntExtra(
							BatteryManager.EXTRA_LEVEL, -999);
					float scale = statusIntent.getIntExtra(
							BatteryManager.EXTRA_SCALE, -999);
					// If either extra is missing, level keeps its -999 default. Status and plugged
					// likewise stay -999 when they are absent.
					if (level != -999 && scale != -999) {
						float batteryPct = level / scale;
						batt.level = Math.round(batteryPct * 100);
					}
					int status = statusIntent.getIntExtra(
							BatteryManager.EXTRA_STATUS, -999);
					if (status != -999) {
						batt.status = status;
					}
					int plugged = statusIntent.getIntExtra(
							BatteryManager.EXTRA_PLUGGED, -999);
					if (plugged != -999) {
						batt.plugged = plugged;
					}
				}
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		return batt;
	}

	static BrightnessInfo getBrightness(
			final WeakReference<Context> context) {
		BrightnessInfo brightness = null;
		try {
			if (context != null && context.get() != null) {
				// A non-negative brightness held by SdkCore takes priority; otherwise the system
				// SCREEN_BRIGHTNESS setting is read. If that lookup throws, no BrightnessInfo is
				// returned.
				float brtn = SdkCore.getInstance().getBrightness();
				if (brtn == -999f || brtn < 0) {
					brtn = android.provider.Settings.System.getInt(context
							.get().getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS);
				}
				brightness = new BrightnessInfo();
				brightness.brightness = brtn;
				brightness.mode = getBrightnessMode(context);
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		return brightness;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private static int getBrightnessMode(final WeakReference<Context> context) {
		int brightnessMode = 0;
		try {
			if (context != null && context.get() != null)
				brightnessMode = android.provider.Settings.System.getInt(
						context.get().getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		return brightnessMode;
	}

	static WifiNetwork[] getWifiNetworks(final WeakReference<Context> context) {
		try {
			if (context != null && context.get() != null) {
				boolean hasPermission = false;
				// Before Android M this code checks the Wi-Fi state permission; from M on it
				// requires coarse or fine location permission instead. Without the required
				// permission it returns null.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					hasPermission = SdkUtils.hasPermission(
							Manifest.permission.ACCESS_WIFI_STATE,
							context.get());
				} else {
					final boolean coarse = SdkUtils
							.hasPermission(
									Manifest.permission.ACCESS_COARSE_LOCATION,
									context.get());
					final boolean fine = SdkUtils.hasPermission(
							Manifest.permission.ACCESS_FINE_LOCATION,
							context.get());
					hasPermission = coarse || fine;
				}
				if (!hasPermission)
					return null;
				final WifiManager wmg = (WifiManager) context.get()
						.getSystemService(Context.WIFI_SERVICE);
				if (wmg == null)
					return null;
				final List<ScanResult> wifis = wmg.getScanResults();
				// A null or empty scan list gives null rather than an empty array.
				if (wifis == null || wifis.isEmpty()) {
					return null;
				}
				final WifiInfo wi = wmg.getConnectionInfo();
				String connectedWifi = "";
				// connectedWifi stays empty when there is no connection info or no SSID.
				if (wi != null && !TextUtils.isEmpty(wi.getSSID())) {
					connectedWifi = wi.getSSID();
					// A UTF-8 SSID comes in quotes, unlike the scan results' SSIDs.
					if (connectedWifi.length() > 1 && connectedWifi.startsWith("\"") && connectedWifi.endsWith("\"")) {
						connectedWifi = connectedWifi.substring(1, connectedWifi.length() - 1);
					}
				}
				final int SIZE = wifis.size();
				final WifiNetwork[] networks = new WifiNetwork[SIZE];
				WifiNetwork network = null;
				ScanResult scanRes = null;
				// Builds one WifiNetwork per scan result, in list order, and flags the network
				// whose SSID equals the connected SSID.
				for (int i = 0; i < SIZE; i++) {
					network = new WifiNetwork();
					scanRes = wifis.get(i);
					network.ssid = scanRes.SSID;
					network.bssid = scanRes.BSSID;
					if (network.ssid.equals(connectedWifi)) {
						network.connected = true;
					}
					networks[i] = network;
				}
				return networks;
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		return null;
	}

	/**
	 * Needs coarse or fine location permission; without it, or without a location service, the
	 * method returns null.
	 */
	static Location getLastLocation(final WeakReference<Context> context) {
		try {
			if (context == null)
				return null;
			if (context.get() == null)
				return null;
			final boolean coarse = SdkUtils.hasPermission(
					Manifest.permission.ACCESS_COARSE_LOCATION,
					context.get());
			final boolean fine = SdkUtils.hasPermission(
					Manifest.permission.ACCESS_FINE_LOCATION, context.get());
			final boolean hasPermission = coarse || fine;
			if (!hasPermission) {
				return null;
			}
			final LocationManager locManager = (LocationManager) context.get()
					.getSystemService(Context.LOCATION_SERVICE);
			if (locManager == null)
				return null;
			// Picks the best provider for coarse accuracy. Passing false lets a disabled provider
			// be chosen, and that provider's cached fix, which may be null, is returned.
			final Criteria locCriteria = new Criteria();
			locCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			final String bestProvider = locManager.getBestProvider(
					locCriteria, false);
			if (!TextUtils.isEmpty(bestProvider)) {
				return locManager.getLastKnownLocation(bestProvider);
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		return null;
	}
}
