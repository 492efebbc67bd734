/*
 * Extends a touch report with the gesture code, so a gesture carries the same page, action,
 * position and window size fields as a plain touch.
 */
package com.normezo.sdk;

import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A gesture on a page: 1 single tap, 2 double tap, 3 long press.
 */
final class GestureEventReport extends LegacyTouchEventReport {

	GestureEventReport(CallerInfo page, byte gesture, MotionEvent event, WeakReference<View> decorView) {
		super(page, event, decorView);
		put("gesture", gesture);
	}
}
