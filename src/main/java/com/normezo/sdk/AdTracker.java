package com.normezo.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The campaign the server last sent in "C" (rule store slot 4). From a new session on, the rules
 * request names it back ("G" its id, "AD" its data) while the device has the server's
 * configuration at hand.
 */
final class AdTracker {

	private static AdTracker instance;

	private final DeviceIds ids;
	private final long id;
	private final Info info;

	static final class Info {
		private final JSONObject data;

		Info(JSONObject data) {
			this.data = data;
		}

		JSONObject getData() {
			return data;
		}
	}

	private AdTracker(DeviceIds ids, JSONObject campaign) {
		this.ids = ids;
		this.id = campaign.optLong("A");
		this.info = new Info(campaign);
	}

	/**
	 * Takes up the stored campaign unless one is tracked already.
	 */
	static synchronized void track(DeviceIds ids) {
		try {
			RuleStore stored = instance == null ? RuleStore.load((byte) 4) : null;
			JSONObject campaign = stored == null ? null : new JSONArray(stored.getContent()).optJSONObject(0);
			if (campaign != null) {
				instance = new AdTracker(ids, campaign);
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
	}

	/**
	 * A new campaign arrived; the next session takes it up.
	 */
	static synchronized void reset() {
		instance = null;
	}

	static synchronized AdTracker getInstance() {
		return instance;
	}

	boolean isEnabled() {
		return ids.adFlag;
	}

	long getId() {
		return id;
	}

	Info getInfo() {
		return info;
	}
}
