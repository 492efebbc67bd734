/*
 * Forwards the window callbacks added in API 11 to the callback that WindowCallbackWrapper wraps,
 * and guards each call against there being no wrapped callback.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;

/**
 * From API 11 the window callback also has key shortcuts and action modes; these are handed on
 * to the wrapped callback.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class WindowCallbackWrapperApi11 extends WindowCallbackWrapper {

	WindowCallbackWrapperApi11(CallerInfo callerInfo, Activity activity) {
		super(callerInfo, activity);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		// Without a wrapped callback, the shortcut counts as not handled.
		return getWrappedCallback() != null && getWrappedCallback().dispatchKeyShortcutEvent(event);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		// Without a wrapped callback null is returned, so no action mode is supplied from here.
		return getWrappedCallback() == null ? null : getWrappedCallback().onWindowStartingActionMode(callback);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		// The started and finished notices are dropped when nothing is wrapped.
		if (getWrappedCallback() != null) {
			getWrappedCallback().onActionModeStarted(mode);
		}
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		if (getWrappedCallback() != null) {
			getWrappedCallback().onActionModeFinished(mode);
		}
	}
}
