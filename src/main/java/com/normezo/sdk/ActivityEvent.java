package com.normezo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An event a rule fired (a pop-up shown, or handed to the app) and the result it got. The events
 * are kept in the SDK's shared preferences, so that TaskScheduler's caps hold across restarts, as
 * rows [event type id, rule id, time recorded, session key, result id]. The events and their
 * results also go to the analytics upload, as RULE_USER_POTENTIAL.
 */
final class ActivityEvent {

	private static final String EVENTS_KEY = "NormeZoActivityEvents";

	private NormeZoEventTypes eventType;
	private long ruleId;
	private long timestamp;
	private String sessionKey;
	private NormeZoEventResult result;

	private ActivityEvent(JSONArray row) {
		eventType = NormeZoEventTypes.getById(row.optInt(0));
		ruleId = row.optLong(1);
		timestamp = row.optLong(2);
		sessionKey = row.isNull(3) ? null : row.optString(3);
		result = NormeZoEventResult.getById(row.optInt(4));
	}

	static void record(NormeZoEventTypes type, DeviceIds deviceIds, long ruleId, CallerInfo caller, long confId,
			boolean customizedByUser, String packageName, long imageTimestamp, long[] extraIds) {
		record(type, deviceIds, ruleId, caller, confId, customizedByUser, packageName, imageTimestamp, extraIds, null);
	}

	/**
	 * The event starts with the result NONE; handleResult gives it the results that follow.
	 */
	static synchronized void record(NormeZoEventTypes type, DeviceIds deviceIds, long ruleId, CallerInfo caller, long confId,
			boolean customizedByUser, String packageName, long imageTimestamp, long[] extraIds, String message) {
		JSONArray rows = load();
		rows.put(new JSONArray().put(type.getId()).put(ruleId).put(SdkUtils.currentTimeMillis())
				.put(deviceIds.getSessionKey()).put(NormeZoEventResult.NONE.getId()));
		save(rows);
		SdkCore.getInstance().sync(new Syncable(AnalyticsReportType.RULE_USER_POTENTIAL).put("event", type.getId()).put("rule", ruleId)
				.put("page", Syncable.nameOf(caller)).put("conf", confId).put("customized", customizedByUser).put("package", packageName)
				.put("image", imageTimestamp).put("ids", SdkUtils.toCommaList(extraIds)).put("message", message));
	}

	/**
	 * Gives the result to the last event of the type, unless that one has already finished. False
	 * when no event takes the result.
	 */
	static synchronized boolean handleResult(NormeZoEventTypes type, NormeZoEventResult result, NormeZoEventSubResult subResult) {
		JSONArray rows = load();
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONArray row = rows.optJSONArray(i);
			if (row.optInt(0) == type.getId()) {
				if (NormeZoEventResult.getById(row.optInt(4)).isEventFinishedEventResult())
					return false;
				try {
					row.put(4, result.getId());
				} catch (JSONException e) {
					TRLogger.innerErrorLog(e);
					return false;
				}
				save(rows);
				SdkCore.getInstance().sync(new Syncable(AnalyticsReportType.RULE_USER_POTENTIAL).put("event", type.getId())
						.put("rule", row.optLong(1)).put("result", result.getId()).put("sub", subResult.getId()));
				return true;
			}
		}
		return false;
	}

	static synchronized ActivityEvent[] getAll() {
		JSONArray rows = load();
		ActivityEvent[] events = new ActivityEvent[rows.length()];
		for (int i = 0; i < events.length; i++) {
			events[i] = new ActivityEvent(rows.optJSONArray(i));
		}
		return events;
	}

	private static SharedPreferences preferences() {
		return SdkCore.getInstance().getContextRef().get().getSharedPreferences("NormeZoSharedPreferences", Context.MODE_PRIVATE);
	}

	private static JSONArray load() {
		try {
			return new JSONArray(preferences().getString(EVENTS_KEY, "[]"));
		} catch (JSONException e) {
			TRLogger.innerErrorLog(e);
			return new JSONArray();
		}
	}

	private static void save(JSONArray rows) {
		preferences().edit().putString(EVENTS_KEY, rows.toString()).commit();
	}

	NormeZoEventTypes getEventType() {
		return eventType;
	}

	long getRuleId() {
		return ruleId;
	}

	long getTimestamp() {
		return timestamp;
	}

	String getSessionKey() {
		return sessionKey;
	}

	NormeZoEventResult getResult() {
		return result;
	}
}
