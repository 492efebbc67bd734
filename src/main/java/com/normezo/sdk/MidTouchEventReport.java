/*
 * Adds the masked action and the pointer count to a touch report.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * From API 8: the action without its pointer index, and the number of pointers.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
class MidTouchEventReport extends LegacyTouchEventReport {

	MidTouchEventReport(CallerInfo page, MotionEvent event, WeakReference<View> decorView) {
		super(page, event, decorView);
		// Puts "action" again. A second finger going down gives getAction 261, with pointer index
		// 1 in the high bits, but masked action 5, ACTION_POINTER_DOWN.
		put("action", event.getActionMasked()).put("pointers", event.getPointerCount());
	}
}
