/*
 * Wraps an SDK-internal failure as an exception-type report whose fields hold the message and the
 * throwable's stack trace as text.
 */
package com.normezo.sdk;

import android.util.Log;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;

/**
 * An error inside the SDK, recorded for the server. Either argument may be null.
 */
final class ErrorReport extends Syncable {

	ErrorReport(String message, Throwable throwable) {
		super(AnalyticsReportType.EXCEPTION_TYPE);
		put("message", message).put("error", Log.getStackTraceString(throwable));
	}
}
