/*
 * Replaces the derived id with SdkUtils.randomUuid, so each call returns a new random UUID.
 */
package com.normezo.sdk;

import android.content.Context;

/**
 * Below API 9 there is no serial and Android's id is unreliable, so the user id is random; it is
 * kept once made.
 */
final class LegacyUserIdProvider extends DeviceUserIdProvider {

	LegacyUserIdProvider(Context context) {
		super(context);
	}

	@Override
	String getUserId() {
		return SdkUtils.randomUuid();
	}
}
