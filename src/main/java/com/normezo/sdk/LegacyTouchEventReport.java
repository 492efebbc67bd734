/*
 * Builds a touch report from a MotionEvent. Action, x and y are always recorded; window width and
 * height only while the decor view is still held.
 */
package com.normezo.sdk;

import android.view.MotionEvent;
import android.view.View;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;

import java.lang.ref.WeakReference;

/**
 * A touch on a page: its action and position, and the size of the window it fell in. The values
 * are copied at once, since the event is recycled after dispatch. Used below API 8.
 */
class LegacyTouchEventReport extends Syncable {

	LegacyTouchEventReport(CallerInfo page, MotionEvent event, WeakReference<View> decorView) {
		super(AnalyticsReportType.TAP_EVENT_TYPE);
		put("page", nameOf(page)).put("action", event.getAction()).put("x", event.getX()).put("y", event.getY());
		// A cleared or collected reference drops the size fields instead of failing.
		View view = decorView == null ? null : decorView.get();
		if (view != null) {
			put("width", view.getWidth()).put("height", view.getHeight());
		}
	}
}
