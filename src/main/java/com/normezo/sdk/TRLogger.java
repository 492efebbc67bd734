/*
 * Static logging helpers under one log tag. Only e and publicLog write to the Android log; d,
 * verbose and logTime have empty bodies, and enabled returns false, so callers' guarded debug and
 * timing blocks are skipped. innerErrorLog wraps its message and throwable in an ErrorReport and
 * hands it to SdkCore.
 */
package com.normezo.sdk;

import android.util.Log;

public final class TRLogger {
	public static final char LOG_MSG_SEPARATOR = '-';
	private static final String TAG = "NormeZoLogger";
	
	
	private static void verbose(String message) {
	}
	
	private static void verbose(String message, Throwable e) {
	}
	
	
	
	public static void d(String message) {
	}
	
	public static void d(Throwable throwable) {
	}
	
	public static void d(String message, Throwable throwable) {
	}
	
	public static void e(String message) {
		Log.e(TAG, message);
	}
	
	public static void e(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}
	
	
	public static void innerErrorLog(Throwable throwable) {
		innerErrorLog(null, throwable);
	}	
	
	public static void innerErrorLog(String message) {
		innerErrorLog(message, null);
	}
	
	/**
	 * Either argument may be null; the one-argument overloads pass null for the other.
	 */
	public static void innerErrorLog(String message, Throwable throwable) {
		ErrorReport errorReport = new ErrorReport(message, throwable);
		if (throwable == null) {
			verbose(message);
		}
		else {			
			verbose(message, throwable);
		}
		SdkCore.getInstance().reportError(errorReport);
	}
	
	static void logTime(String methodName, long time) {
	}
	
	
	public static boolean enabled() {
		return false;
	}


	/**
	 * Writes only when the configuration's logging flag is set; any Throwable, such as from
	 * reading the configuration, is swallowed so logging cannot fail the caller.
	 */
	static void publicLog(String msg) {
		try {
			if (SdkCore.getInstance().getConfiguration().isLoggingEnabled()) {
				Log.v(TAG, msg);
			}
		} catch (Throwable e) {}
	}

}
