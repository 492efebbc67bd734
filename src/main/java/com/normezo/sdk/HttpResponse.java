package com.normezo.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a status code and optional body text. Success is any code from 200 to 299, and getJson
 * parses the body anew on every call.
 */
final class HttpResponse {

	private final int code;
	private final String body;

	HttpResponse(int code, String body) {
		this.code = code;
		this.body = body;
	}

	boolean isSuccessful() {
		return code >= 200 && code < 300;
	}

	boolean hasContent() {
		return !TextUtils.isEmpty(body);
	}

	JSONObject getJson() throws JSONException {
		return new JSONObject(body);
	}
}
