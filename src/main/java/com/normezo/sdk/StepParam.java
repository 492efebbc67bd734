/*
 * Holds one key/value pair read from a rule step's JSON parameter object.
 */
package com.normezo.sdk;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A parameter of a rule step, {"key": name, "value": value}.
 */
final class StepParam {

	private String key;
	private String value;

	StepParam(JSONObject json) {
		key = json.optString("key");
		// A missing or JSON-null "value" stays null so that isValid refuses it, while an empty
		// string is kept and counts as valid; a missing "key" becomes "" through optString.
		value = json.isNull("value") ? null : json.optString("value");
	}

	boolean isValid() {
		return !TextUtils.isEmpty(key) && value != null;
	}

	String getKey() {
		return key;
	}

	String getValue() {
		return value;
	}
}
