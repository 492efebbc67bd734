package com.normezo.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.ViewTreeObserver;

@TargetApi(16)
final class GlobalLayoutListenerApi16 extends LayoutListener {

	GlobalLayoutListenerApi16(CallerInfo page, Activity activity) {
		super(page, activity);
	}

	@Override
	void detach(ViewTreeObserver observer) {
		observer.removeOnGlobalLayoutListener(this);
	}
}
