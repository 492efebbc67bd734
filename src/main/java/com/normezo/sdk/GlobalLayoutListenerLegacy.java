/*
 * Layout listener that detaches through the deprecated method name, which every API level accepts;
 * the detach call is its only difference from the API 16 variant.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.view.ViewTreeObserver;

/**
 * Below API 16 the listener is removed under its old name.
 */
final class GlobalLayoutListenerLegacy extends LayoutListener {

	GlobalLayoutListenerLegacy(CallerInfo page, Activity activity) {
		super(page, activity);
	}

	@SuppressWarnings("deprecation")
	@Override
	void detach(ViewTreeObserver observer) {
		observer.removeGlobalOnLayoutListener(this);
	}
}
