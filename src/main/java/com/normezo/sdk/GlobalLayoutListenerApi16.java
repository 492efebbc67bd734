/*
 * Layout listener removed through removeOnGlobalLayoutListener, a method that exists only from API
 * 16, so this variant belongs on those devices.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.ViewTreeObserver;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
final class GlobalLayoutListenerApi16 extends LayoutListener {

	GlobalLayoutListenerApi16(CallerInfo page, Activity activity) {
		super(page, activity);
	}

	@Override
	void detach(ViewTreeObserver observer) {
		observer.removeOnGlobalLayoutListener(this);
	}
}
