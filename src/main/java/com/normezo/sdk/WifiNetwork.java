/*
 * Describes one scanned Wi-Fi network and whether its SSID matches the connected network.
 */
package com.normezo.sdk;

final class WifiNetwork {
	String ssid;
	String bssid;
	boolean connected = false;

	String getSsid() {
		return ssid;
	}

	String getBssid() {
		return bssid;
	}

	boolean isConnected() {
		return connected;
	}
}
