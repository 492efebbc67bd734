/*
 * Records the page and raw key code under the same report type as touches.
 */
package com.normezo.sdk;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;

/**
 * A key released on a page (back, volume, menu, search, mute).
 */
final class KeyEventReport extends Syncable {

	KeyEventReport(CallerInfo page, int keyCode) {
		super(AnalyticsReportType.TAP_EVENT_TYPE);
		put("page", nameOf(page)).put("key", keyCode);
	}
}
