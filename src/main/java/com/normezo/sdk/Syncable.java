/*
 * Base of recorded events: the constructor stamps the time and the session key into a JSON object,
 * and subclasses add their own fields through put, which returns this so calls can be chained.
 */
package com.normezo.sdk;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recorded event: its report type and its data, with the time and the session it happened in.
 * SyncManager stores it until DataUploadTask sends it.
 */
class Syncable {

	final AnalyticsReportType type;
	final JSONObject data = new JSONObject();

	Syncable(AnalyticsReportType type) {
		this.type = type;
		put("time", SdkUtils.currentTimeMillis());
		// read directly: getSessionKey() logs an error before init(), which would record another one
		DeviceIds ids = SdkCore.getInstance().getDeviceIds();
		// Before the device ids exist the session is null, so put leaves the key out.
		put("session", ids == null ? null : ids.getSessionKey());
	}

	/**
	 * A null value leaves the key out.
	 */
	final Syncable put(String key, Object value) {
		try {
			data.put(key, value);
		} catch (JSONException e) {
			// only a NaN or infinite number is refused; the key is left out
		}
		return this;
	}

	/**
	 * Gives null for a missing page, and put then leaves that key out.
	 */
	static String nameOf(CallerInfo page) {
		return page == null ? null : page.getName();
	}
}
