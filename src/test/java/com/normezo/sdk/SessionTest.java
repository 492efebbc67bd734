package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SessionTest extends SdkTestBase {

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).create().start().get();
	}

	@Test
	public void firstRegisterStartsTheSessionAndLastUnregisterEndsIt() throws Exception {
		init();
		Activity first = activity(), second = activity();
		NormeZo.register(first);
		NormeZo.register(second);
		assertTrue(first.getWindow().getCallback() instanceof WindowCallbackWrapperApi23);
		drainIo();
		String session = core().getSessionKey();
		assertTrue(session.startsWith(deviceId() + ":"));
		NormeZo.unRegister(first);
		assertTrue(core().isSessionActive());
		assertSame(first, first.getWindow().getCallback());
		NormeZo.unRegister(second);
		assertFalse(core().isSessionActive());
		await(() -> AnalyticsReport.count(deviceId(), AnalyticsReportType.PAGE_TYPE) == 4);
		// back within ten minutes: the same session goes on
		NormeZo.register(first);
		drainIo();
		assertEquals(session, core().getSessionKey());
	}

	@Test
	public void keysAndTouchesOnARegisteredWindowAreRecorded() throws Exception {
		init();
		Activity activity = activity();
		NormeZo.register(activity);
		Window.Callback callback = activity.getWindow().getCallback();
		callback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		callback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		callback.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		drainIo();
		await(() -> AnalyticsReport.count(deviceId(), AnalyticsReportType.TAP_EVENT_TYPE) == 2);
		JSONArray taps = AnalyticsReport.load(deviceId(), AnalyticsReportType.TAP_EVENT_TYPE);
		assertEquals(KeyEvent.KEYCODE_VOLUME_UP, taps.getJSONObject(0).getInt("key"));
		assertEquals(20, taps.getJSONObject(1).getInt("y"));
		assertEquals(Activity.class.getName(), taps.getJSONObject(1).getString("page"));
	}

	@Test
	public void queuedEventsSurviveARestart() throws Exception {
		init();
		NormeZo.reportCustomEvent("level_done", NormeZoCustomEventResult.POSITIVE);
		Thread.sleep(200);
		// no session yet: the event waits in the queue
		assertEquals(0, AnalyticsReport.count(deviceId(), AnalyticsReportType.CUSTOM_EVENTS));
		NormeZo.register(activity());
		drainIo();
		new QueuedEvent(core().getSessionKey(), 7, (byte) 2, 70).save();
		new QueuedEvent(core().getSessionKey(), 7, (byte) 2, 71).save();
		await(() -> AnalyticsReport.count(deviceId(), AnalyticsReportType.CUSTOM_EVENTS) == 1);
		restart();
		assertEquals("level_done", AnalyticsReport.load(deviceId(), AnalyticsReportType.CUSTOM_EVENTS).getJSONObject(0).getString("name"));
		// one row per rule and session
		QueuedEvent[] progress = QueuedEvent.loadBatch(deviceId() + ":%", 10, 0);
		assertEquals(1, progress.length);
		assertEquals(70, progress[0].getSequence());
	}
}
