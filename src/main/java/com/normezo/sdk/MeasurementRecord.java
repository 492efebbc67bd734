/*
 * Carries one host latency probe as a DNS caching report. isMonitoringEnabled gates measuring on
 * the server's report mask, and save hands the record to SdkCore's sync.
 */
package com.normezo.sdk;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;

/**
 * One latency measurement of the server's host.
 */
final class MeasurementRecord extends Syncable {

	MeasurementRecord(String host, long lookup, long cachedLookup, long connect) {
		super(AnalyticsReportType.DNS_CACHING_REPORT);
		put("host", host).put("lookup", lookup).put("cachedLookup", cachedLookup).put("connect", connect);
	}

	/**
	 * Measuring is worth it only while the server wants these reports.
	 */
	static boolean isMonitoringEnabled() {
		int mask = SdkCore.getInstance().getConfiguration().getAnalyticsReportToSendMask();
		// A bit test: with a mask of 0 nothing is measured, and with the DNS caching bit set it
		// is, whatever the other bits.
		return (mask & AnalyticsReportType.DNS_CACHING_REPORT.getMask()) != 0;
	}

	void save() {
		SdkCore.getInstance().sync(this);
	}
}
