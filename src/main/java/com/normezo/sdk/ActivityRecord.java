package com.normezo.sdk;

/**
 * The record of one registered activity or fragment: its page, its start and stop, and the
 * listeners the SDK attached to its window.
 */
final class ActivityRecord {

	/**
	 * A listener that lets go of its activity when the activity is unregistered.
	 */
	interface Resettable {
		void clear();
	}

	CallerInfo page;
	/** The hosting activity of a fragment, null for an activity. */
	CallerInfo caller;
	/** 1 activity, 2 fragment, 3 floating activity. */
	final byte type;
	final String id;
	long startTime;
	long stopTime;
	int orientation;
	/** False when the page's class opts out of events. */
	boolean reported;
	private Resettable windowCallback;
	private Resettable layoutListener;

	ActivityRecord(CallerInfo page, byte type, String id) {
		this.page = page;
		this.type = type;
		this.id = id;
	}

	void onStart(long time, int orientation, boolean reported) {
		this.startTime = time;
		this.stopTime = 0;
		this.orientation = orientation;
		this.reported = reported;
	}

	void onStop(long time, int orientation) {
		this.stopTime = time;
		this.orientation = orientation;
	}

	void setWindowCallback(Resettable windowCallback) {
		this.windowCallback = windowCallback;
	}

	void setLayoutListener(Resettable layoutListener) {
		this.layoutListener = layoutListener;
	}

	Resettable getLayoutListener() {
		return layoutListener;
	}

	void clearListeners() {
		if (windowCallback != null) {
			windowCallback.clear();
		}
		if (layoutListener != null) {
			layoutListener.clear();
		}
		windowCallback = null;
		layoutListener = null;
	}

	long getStartTime() {
		return startTime;
	}

	/**
	 * Up to the stop, or up to now while the page is still shown.
	 */
	long getDuration() {
		return (stopTime == 0 ? SdkUtils.currentTimeMillis() : stopTime) - startTime;
	}

	void setCallerInfo(CallerInfo caller) {
		this.caller = caller;
	}
}
