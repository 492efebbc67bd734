/*
 * Last class of the wrapper chain: it adds the two API 23 callback forms on top of the API 12 and
 * API 11 forwards it inherits.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.ActionMode;
import android.view.SearchEvent;

/**
 * From API 23 search requests carry their event and action modes have a type.
 */
@TargetApi(Build.VERSION_CODES.M)
final class WindowCallbackWrapperApi23 extends WindowCallbackWrapperApi12 {

	WindowCallbackWrapperApi23(CallerInfo callerInfo, Activity activity) {
		super(callerInfo, activity);
	}

	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		// Returns false, meaning not handled, when nothing is wrapped.
		return getWrappedCallback() != null && getWrappedCallback().onSearchRequested(searchEvent);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		// The typed form is forwarded as typed, not through the untyped method of the API 11
		// class.
		return getWrappedCallback() == null ? null : getWrappedCallback().onWindowStartingActionMode(callback, type);
	}
}
