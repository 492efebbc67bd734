package com.normezo.sdk;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recorded events kept in the database by device id and report type until they are sent.
 * Rule progress and smart share states also stay in their own tables, keyed by session; a session
 * key begins with its device id.
 */
final class AnalyticsReport {

	enum AnalyticsReportType {
		GENERAL_DATA, PAGE_TYPE, TAP_EVENT_TYPE, EXCEPTION_TYPE, CUSTOM_EVENTS, IN_APP_BILLING_DATA,
		RULE_USER_POTENTIAL, SMART_SHARE_DATA, DNS_CACHING_REPORT, VOLUME_SENSOR_REPORT_TYPE,
		BATTERY_SENSOR_REPORT_TYPE, BRIGHTNESS_SENSOR_REPORT_TYPE, WIFI_SENSOR_REPORT_TYPE, LOCATION_SENSOR_REPORT_TYPE;

		/**
		 * The type's bit in the server's "F" mask, 1 << ordinal.
		 */
		int getMask() {
			return 1 << ordinal();
		}

		/**
		 * When the answer has no "F": every type.
		 */
		static int getDefaultMask() {
			return (1 << values().length) - 1;
		}

		/**
		 * When "F" is not a number: the basic reports only.
		 */
		static int getFallbackMask() {
			return GENERAL_DATA.getMask() | PAGE_TYPE.getMask() | DNS_CACHING_REPORT.getMask();
		}
	}

	static void save(String deviceId, Syncable s) {
		SQLiteStatement stm = DatabaseHelper.getInstance().getDatabase().compileStatement(DbConstants.INSERT_REPORT);
		try {
			stm.bindString(1, deviceId);
			stm.bindLong(2, s.type.ordinal());
			stm.bindString(3, s.data.toString());
			DatabaseHelper.getInstance().executeInsert(stm);
		} finally {
			DatabaseHelper.getInstance().closeStatement(stm);
		}
	}

	/**
	 * The oldest stored events of the type, at most 500, each with its "row" id.
	 */
	static JSONArray load(String deviceId, AnalyticsReportType type) throws JSONException {
		JSONArray rows = new JSONArray();
		Cursor c = DatabaseHelper.getInstance().getDatabase().rawQuery(DbConstants.SELECT_REPORTS,
				new String[] { deviceId, String.valueOf(type.ordinal()) });
		try {
			while (c.moveToNext()) {
				rows.put(new JSONObject(c.getString(1)).put("row", c.getLong(0)));
			}
		} finally {
			DatabaseHelper.closeCursor(c);
		}
		return rows;
	}

	/**
	 * Removes the stored events of the type up to the given row, once they were sent.
	 */
	static void delete(String deviceId, AnalyticsReportType type, long lastRow) {
		DatabaseHelper.getInstance().getDatabase().delete("reports", "device_id = ? AND type = ? AND _id <= ?",
				new String[] { deviceId, String.valueOf(type.ordinal()), String.valueOf(lastRow) });
	}

	/**
	 * How many records of the type the device has left to send.
	 */
	static long count(String deviceId, AnalyticsReportType type) {
		long stored = DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getDatabase(), "reports",
				"device_id = ? AND type = ?", new String[] { deviceId, String.valueOf(type.ordinal()) });
		switch (type) {
		case RULE_USER_POTENTIAL:
			return stored + DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getDatabase(), "queued_events",
					"key LIKE ?", new String[] { deviceId + ":%" });
		case SMART_SHARE_DATA:
			return stored + DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getDatabase(), "smart_share_states",
					"session_id LIKE ?", new String[] { deviceId + ":%" });
		default:
			return stored;
		}
	}
}
