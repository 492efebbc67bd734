/*
 * Derives a user id for the device from Android's id and the hardware serial, both read anew on
 * each call.
 */
package com.normezo.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * The user id from API 9 on: a UUID named by Android's id and the hardware serial.
 */
class DeviceUserIdProvider {

	private final Context context;

	DeviceUserIdProvider(Context context) {
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	String getUserId() {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null Android id joins as the text "null". The name-based UUID is the same for the same
		// two inputs, so repeated calls agree.
		return UUID.nameUUIDFromBytes((androidId + Build.SERIAL).getBytes()).toString();
	}
}
