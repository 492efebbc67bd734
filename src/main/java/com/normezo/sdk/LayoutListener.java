/*
 * Reports the page's decor view size to SdkCore whenever a global layout changes it. Subclasses
 * only choose how to detach from the observer, and clear drops the page and view so later
 * callbacks do nothing.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;

import java.lang.ref.WeakReference;

/**
 * Watches a page's window layout and records each new window size (first layout, rotation,
 * split screen, soft keyboard).
 */
abstract class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener, ActivityRecord.Resettable {

	private CallerInfo page;
	/**
	 * Weak, so the listener does not keep the activity's window alive.
	 */
	private WeakReference<View> decorView;
	/**
	 * -1 matches no real size, so the first layout is always reported. Later layouts are reported
	 * only on a change, e.g. 1080x1920 rotated to 1920x1080.
	 */
	private int width = -1, height = -1;

	LayoutListener(CallerInfo page, Activity activity) {
		this.page = page;
		this.decorView = new WeakReference<View>(activity.getWindow().getDecorView());
	}

	@Override
	public void onGlobalLayout() {
		View view = decorView == null ? null : decorView.get();
		if (view != null && (view.getWidth() != width || view.getHeight() != height)) {
			width = view.getWidth();
			height = view.getHeight();
			SdkCore.getInstance().sync(new Syncable(AnalyticsReportType.PAGE_TYPE)
					.put("page", Syncable.nameOf(page)).put("width", width).put("height", height));
		}
	}

	@Override
	public void clear() {
		page = null;
		decorView = null;
	}

	abstract void detach(ViewTreeObserver observer);
}
