/*
 * Times the name lookup and the TCP connect to the SDK server's host. parseConfig sets the URL and
 * says whether a probe is wanted; measure needs that URL and returns a record or null.
 */
package com.normezo.sdk;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Measures how long the server's host takes to look up (first and again, to see the DNS cache)
 * and to connect to.
 */
final class HostLatencyChecker {

	/**
	 * Set by parseConfig; it stays null, or keeps its last value, when the URL cannot be built.
	 */
	private URL server;

	/**
	 * True when the answer asks for a probe ("N" is 1).
	 */
	boolean parseConfig(JSONObject json) {
		try {
			server = new URL(ApiRequest.getBaseUrl("mapi.sdk.example/"));
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		return server != null && SdkUtils.isIntOne(json.optInt("N"));
	}

	/**
	 * Null when the host cannot be reached.
	 */
	MeasurementRecord measure() {
		// Times are in ms. Any failure ends in the catch with a null result, including a call made
		// before a server is set.
		Socket socket = new Socket();
		try {
			long start = SdkUtils.currentTimeMillis();
			InetAddress address = InetAddress.getByName(server.getHost());
			long lookup = SdkUtils.currentTimeMillis() - start;
			start = SdkUtils.currentTimeMillis();
			InetAddress.getByName(server.getHost());
			long cachedLookup = SdkUtils.currentTimeMillis() - start;
			start = SdkUtils.currentTimeMillis();
			// Port -1 means the URL names none, so the scheme's default is used, for example 443
			// for https. The connect gives up after 15000 ms.
			socket.connect(new InetSocketAddress(address, server.getPort() == -1 ? server.getDefaultPort() : server.getPort()), 15000);
			return new MeasurementRecord(server.getHost(), lookup, cachedLookup, SdkUtils.currentTimeMillis() - start);
		} catch (Throwable t) {
			TRLogger.d(t);
			return null;
		} finally {
			try {
				// The socket is closed on every path, because only the connect time is wanted and
				// nothing is sent.
				socket.close();
			} catch (Throwable t) {
				TRLogger.d(t);
			}
		}
	}
}
