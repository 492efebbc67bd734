package com.normezo.sdk;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;

/**
 * A page shown (state 8) or left (state 9), with its time on screen once left.
 */
final class ActivityStateSyncable extends Syncable {

	ActivityStateSyncable(ActivityRecord r, byte state) {
		super(AnalyticsReportType.PAGE_TYPE);
		put("page", nameOf(r.page)).put("host", nameOf(r.caller)).put("kind", r.type).put("state", state);
		put("start", r.getStartTime()).put("orientation", r.orientation).put("events", r.reported);
		if (state == 9) {
			put("duration", r.getDuration());
		}
	}
}
