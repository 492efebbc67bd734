/*
 * Wraps an Activity's window callback, forwarding window events to the original callback while
 * turning key presses, touches and recognised gestures into reports passed to SdkCore.sync, each
 * tagged with the CallerInfo. The constructor captures the existing callback, or the activity
 * itself, a weak reference to the decor view, and a GestureDetector that calls back into this
 * object. Touches fed to that detector raise onSingleTapConfirmed, onDoubleTapEvent and
 * onLongPress, which send gesture reports. A reporting error is only logged and never stops the
 * event from being forwarded. After clear(), nothing is reported and forwarded calls return false
 * or null.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

import com.normezo.sdk.ActivityRecord.Resettable;

class WindowCallbackWrapper 
			implements Window.Callback 
			, Resettable 
			, GestureDetector.OnGestureListener
			, GestureDetector.OnDoubleTapListener {
	
	/**
	 * Strong reference, set only when the wrapped callback is not a Context.
	 */
	private Window.Callback callback;
	private GestureDetector gestureDetector;
	private CallerInfo page;
	
	private WeakReference<View> decorViewRef;
	private WeakReference<Window.Callback> weakCallback;
	
	// callbacks that are Contexts are held weakly, others strongly
	protected Window.Callback getWrappedCallback() {
		// If the weak referent is collected, callback is null in that case too, so forwarding
		// stops and dispatch methods return false.
		return (weakCallback != null && weakCallback.get() != null ? weakCallback.get() : callback);
	}
	
	WindowCallbackWrapper(CallerInfo callerInfo, Activity activity) {
		if (activity != null) {
			try {
				// When the window has no callback, the activity itself is wrapped instead.
				Window.Callback callbackCandidate = activity.getWindow().getCallback();
				if (callbackCandidate == null) {
					callbackCandidate = activity;
				}
				if (callbackCandidate instanceof Context) {
					this.weakCallback = new WeakReference<Window.Callback>(callbackCandidate);
					this.callback = null;
				}
				else {
					this.weakCallback = null;
					this.callback = callbackCandidate;
				}
				// Held weakly and handed to each report as decorViewRef; reports are skipped once
				// the view is gone.
				decorViewRef = new WeakReference<View>(activity.getWindow().getDecorView());

				setupGestureDetector(activity);
				this.page = callerInfo;
			}
			catch (Throwable e) {
				TRLogger.innerErrorLog(e);
				// After a failure every field is null, so this wrapper forwards and reports
				// nothing.
				clear();
			}
		}
	}

	private void setupGestureDetector(Context c) {
		gestureDetector = new GestureDetector(c, this);
		gestureDetector.setOnDoubleTapListener(this);
	}

	@Override
	public void clear() {
		gestureDetector = null;
		decorViewRef = null;
		weakCallback = null;
		page = null;
		callback = null;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			// Only ACTION_UP is checked, so each press of a listed key yields one report; other
			// keys are forwarded without a report.
			if (event.getAction() == KeyEvent.ACTION_UP && getDecorView() != null) {
				int code = event.getKeyCode();
				switch(code) {
				case KeyEvent.KEYCODE_BACK :
				case KeyEvent.KEYCODE_VOLUME_UP :
				case KeyEvent.KEYCODE_VOLUME_DOWN :
				case KeyEvent.KEYCODE_MENU :
				case KeyEvent.KEYCODE_SEARCH :
				case KeyEvent.KEYCODE_VOLUME_MUTE :
					SdkCore.getInstance().sync(
					new KeyEventReport(page, code)
							);
					break;
				default:
					break;
				}
			}
		}
		catch (Throwable e) {
			TRLogger.innerErrorLog(e);
		}

		// Forwarding happens after reporting, whether or not the report failed.
		return getWrappedCallback() != null && getWrappedCallback().dispatchKeyEvent(event);
	}
	
	private View getDecorView() {
		return decorViewRef == null ? null : decorViewRef.get();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			if (decorViewRef != null && getDecorView() != null && gestureDetector != null) {
				// The detector runs first, so any gesture reports for this event are sent before
				// the touch report below.
				gestureDetector.onTouchEvent(event);
				
				// The report class depends on the platform level: one below FROYO, another below
				// ICE_CREAM_SANDWICH, and TouchEventReport from then on.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					SdkCore.getInstance().sync(
							new LegacyTouchEventReport(page, event, decorViewRef)
								);
				} 
				else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					SdkCore.getInstance().sync(
							new MidTouchEventReport(page, event, decorViewRef)
							);
				}
				else {
					SdkCore.getInstance().sync(
							new TouchEventReport(page,
									event, 
									decorViewRef)
							);
				}
			}
		}
		catch (Throwable e) {
			TRLogger.innerErrorLog(e);
		}
		
		return getWrappedCallback() != null && getWrappedCallback().dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return getWrappedCallback() != null && getWrappedCallback().dispatchTrackballEvent(event);
	}

	/**
	 * Key shortcuts and generic motion events are not forwarded and always come back unhandled.
	 */
	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return getWrappedCallback() != null && getWrappedCallback().dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public View onCreatePanelView(int featureId) {
		return getWrappedCallback() == null ? null : getWrappedCallback().onCreatePanelView(featureId);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return getWrappedCallback() != null && getWrappedCallback().onCreatePanelMenu(featureId, menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return getWrappedCallback() != null && getWrappedCallback().onPreparePanel(featureId, view, menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return getWrappedCallback() != null && getWrappedCallback().onMenuOpened(featureId, menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return getWrappedCallback() != null && getWrappedCallback().onMenuItemSelected(featureId, item);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		if (getWrappedCallback() != null) {
			getWrappedCallback().onWindowAttributesChanged(attrs);
		}
	}

	@Override
	public void onContentChanged() {
		if (getWrappedCallback() != null) {
			getWrappedCallback().onContentChanged();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (getWrappedCallback() != null) {
			getWrappedCallback().onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onAttachedToWindow() {
		if (getWrappedCallback() != null) {
			getWrappedCallback().onAttachedToWindow();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (getWrappedCallback() != null) {
			getWrappedCallback().onDetachedFromWindow();
		}
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		if (getWrappedCallback() != null) {
			getWrappedCallback().onPanelClosed(featureId, menu);
		}
	}

	@Override
	public boolean onSearchRequested() {
		return getWrappedCallback() != null && getWrappedCallback().onSearchRequested();
	}

	/**
	 * This overload and the action-mode callbacks below do not forward to the wrapped callback.
	 */
	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		return false;
	}

	@Override
	public ActionMode onWindowStartingActionMode(
			android.view.ActionMode.Callback callback) {
		return null;
	}

	@Override
	public ActionMode onWindowStartingActionMode(
			android.view.ActionMode.Callback callback, int type) {
		return null;
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		try {
			// The second argument tells the gesture apart: 1 for a confirmed single tap, 2 for a
			// double-tap event, 3 for a long press.
			if (getDecorView() != null)
				SdkCore.getInstance().sync(
						new GestureEventReport(page,(byte) 1,e,decorViewRef)
				);
						
		}
		catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		// The value GestureDetector.onTouchEvent derives from this is ignored in
		// dispatchTouchEvent, so returning false does not change event handling.
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		try {
		// GestureDetector calls this for the down, move and up events inside a double tap, so one
		// double tap can produce several reports.
		if (getDecorView() != null) {
			SdkCore.getInstance().sync(
					new GestureEventReport(page,(byte) 2,e,decorViewRef)
			);
		}
		}
		catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) 
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
		try {
			// Long presses are reported the same way as taps, with gesture code 3.
			if (getDecorView() != null) {
				SdkCore.getInstance().sync(
						new GestureEventReport(
								page,      
								(byte) 3,
			                  e,
			                  decorViewRef)
					);
			}
		}
		catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		return false;
	}
}
