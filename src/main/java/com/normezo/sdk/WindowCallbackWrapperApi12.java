/*
 * Adds forwarding of generic motion events to the API 11 wrapper, so this class keeps every
 * earlier forward as well.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;

/**
 * From API 12 generic motion events (mouse, joystick) are handed on too.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
class WindowCallbackWrapperApi12 extends WindowCallbackWrapperApi11 {

	WindowCallbackWrapperApi12(CallerInfo callerInfo, Activity activity) {
		super(callerInfo, activity);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// A missing wrapped callback reports the event as not handled.
		return getWrappedCallback() != null && getWrappedCallback().dispatchGenericMotionEvent(event);
	}
}
