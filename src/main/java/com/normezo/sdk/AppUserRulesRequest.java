/*
 * Builds the parameter map for the json/reply/AppUserRulesRequest/ call. The constructor gathers
 * the app keys, OS, device, locale, time zone, display, network, ad tracker, device IDs,
 * brightness and battery into one map, then passes the map to setParameters. Each group that can
 * fail has its own try, so a failure there is logged and only that group's keys go missing.
 */
package com.normezo.sdk;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

final class AppUserRulesRequest extends ApiRequest {

	/**
	 * A sdkToken of -1 leaves Token out of the map.
	 */
	AppUserRulesRequest(final long sdkToken, final String udid,
			final Context context, final String locale, final DeviceIds deviceIds) {
		super((byte) 1, "mapi.sdk.example/", "json/reply/AppUserRulesRequest/");
		try {
			setReadBody(true);
			final Map<String, Object> dic = new HashMap<String, Object>();
			dic.put("AppKey", SdkCore.getInstance().getAuthKey());
			dic.put("OSVersion", Build.VERSION.SDK_INT);
			dic.put("OSPlatform", 1); // android
			if (sdkToken != -1)
				dic.put("Token", sdkToken);
			dic.put("UDID", udid);
			dic.put("Model", Build.MODEL);
			dic.put("DeviceName", Build.MANUFACTURER); // device name in API
			dic.put("TimeZone", TimeZone.getDefault().getID());
			dic.put("AC",
					SdkUtils.millisToHours(TimeZone.getDefault().getRawOffset()));
			// Display metrics get their own try, so a missing window service or display drops only
			// DPIType, ResHeight and ResWidth.
			try {
				final WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				final DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				dic.put("DPIType", metrics.densityDpi);
				dic.put("ResHeight", metrics.heightPixels);
				dic.put("ResWidth", metrics.widthPixels);
			} catch (Throwable t) {
				TRLogger.innerErrorLog(t);
			}
			dic.put("AppID", SdkCore.getInstance().getApiKey());
			dic.put("Locale", locale);
			// Additional device information
			dic.put("A", Build.BRAND);
			dic.put("B", Build.DEVICE);
			dic.put("C", Build.PRODUCT);
			dic.put("D", Build.TYPE);
			dic.put("E", Build.BOARD);
			dic.put("SDKVersion", SdkCore.getInstance().getSdkVersion());
			try {
				// F is added only when SdkCore holds a live context and an active network exists;
				// it reads SdkCore's context, not the context parameter.
				if (SdkCore.getInstance().getContextRef() != null
						&& SdkCore.getInstance().getContextRef().get() != null) {
					final NetworkInfo ni = NetworkUtils.getActiveNetworkInfo(SdkCore.getInstance()
							.getContextRef().get());
					if (ni != null) {
						final String connType = ni.getTypeName();
						dic.put("F", connType);
					}
				}
			} catch (Throwable t) {
				TRLogger.innerErrorLog(t);
			}
			AdTracker adTracker = AdTracker.getInstance();
			// Ad tracker keys need an enabled tracker. G is skipped while the id is 0, and AD is
			// skipped while the info is null.
			if (adTracker != null && adTracker.isEnabled()) {
				if (adTracker.getId() != 0) {
					dic.put("G", adTracker.getId());
				}
				if (adTracker.getInfo() != null) {
					dic.put("AD", SdkUtils.describeObject(adTracker.getInfo().getData()));
				}
			}
			// send app version
			final String app_version = SdkUtils.getAppVersionName();
			if (!TextUtils.isEmpty(app_version))
				dic.put("H", app_version);
			putDeviceIds(deviceIds, dic);
			putScreenAndBattery(dic);

			// The whole map is logged, but only when TRLogger is enabled.
			if (TRLogger.enabled())
				TRLogger.d(this.getClass().getName() + TRLogger.LOG_MSG_SEPARATOR
						+ dic.toString());

			// If anything outside the inner try blocks throws earlier, execution never gets here
			// and setParameters is not called.
			setParameters(dic);
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
	}

	private void putDeviceIds(final DeviceIds deviceIds,
			final Map<String, Object> dic) {
		try {
			if (deviceIds != null) {
				dic.put("I", deviceIds.getAndroidId());
				dic.put("J", deviceIds.getInstallId());
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
	}

	/**
	 * Adds brightness as a JSON object under AB and battery as one under AA, each only when
	 * DeviceInfoCollector returns non-null. Both share one try, so an exception while building AB
	 * also skips AA.
	 */
	private void putScreenAndBattery(final Map<String, Object> dic) {
		try {
			final BrightnessInfo bInfo = DeviceInfoCollector
					.getBrightness(SdkCore.getInstance().getContextRef());
			if (bInfo != null) {
				final JSONObject JSONBrightness = new JSONObject();
				JSONBrightness.put("B", bInfo.getMode());
				JSONBrightness.put("A", bInfo.getBrightness());
				dic.put("AB", JSONBrightness);
			}
			final BatteryInfo batInfo = DeviceInfoCollector.getBattery(SdkCore
					.getInstance().getContextRef());
			if (batInfo != null) {
				final JSONObject JSONBattery = new JSONObject();
				JSONBattery.put("C", batInfo.getPlugged());
				JSONBattery.put("A", batInfo.getLevel());
				JSONBattery.put("B", batInfo.getStatus());
				dic.put("AA", JSONBattery);
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
	}
}
