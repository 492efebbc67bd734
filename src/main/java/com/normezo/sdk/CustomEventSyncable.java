package com.normezo.sdk;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;

/**
 * A custom event the host reported: its name (or predefined type) and optional result.
 */
final class CustomEventSyncable extends Syncable {

	CustomEventSyncable(CallerInfo page, long time, String name) {
		super(AnalyticsReportType.CUSTOM_EVENTS);
		put("page", nameOf(page)).put("time", time).put("name", name);
	}

	CustomEventSyncable(CallerInfo page, long time, String name, NormeZoCustomEventResult result) {
		this(page, time, name);
		put("result", result.getId());
	}
}
