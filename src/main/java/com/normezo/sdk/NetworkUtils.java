/*
 * Reads the active network from ConnectivityManager and judges whether a connection type is fast
 * enough; no active network counts as not connected.
 */
package com.normezo.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

final class NetworkUtils {

	static NetworkInfo getActiveNetworkInfo(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * Every network but a slow (2G) mobile one.
	 */
	static boolean isAllowedNetworkType(int type, int subtype) {
		// Wi-Fi, Ethernet and any other non-mobile type pass without a look at the subtype.
		if (type != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		// An unknown subtype counts as slow too. For example, mobile with LTE passes and mobile
		// with EDGE does not.
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return false;
		default:
			return true;
		}
	}
}
