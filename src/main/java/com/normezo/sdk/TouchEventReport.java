/*
 * Adds the first pointer's tool type to the touch report that MidTouchEventReport builds; this is
 * limited to API 14 and later, where getToolType exists.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * From API 14: also the tool (finger, stylus, mouse) of the first pointer.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
final class TouchEventReport extends MidTouchEventReport {

	TouchEventReport(CallerInfo page, MotionEvent event, WeakReference<View> decorView) {
		super(page, event, decorView);
		put("tool", event.getToolType(0));
	}
}
