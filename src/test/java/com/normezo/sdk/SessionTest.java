/*
 * Checks the session lifecycle and what a registered activity feeds into the analytics store. The
 * session starts on the first register and ends on the last unregister. Key and touch events are
 * recorded through the wrapped window callback. A custom event reported before any session waits
 * in a queue, and wifi scan results are stored with the connected network marked. Work on the
 * SDK's io thread is flushed with drainIo(), and asynchronous writes are awaited by counting
 * stored reports.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

public class SessionTest extends SdkTestBase {

	/**
	 * Each call builds a separate activity, so two calls give two independent windows.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).create().start().get();
	}

	@Test
	public void firstRegisterStartsTheSessionAndLastUnregisterEndsIt() throws Exception {
		init();
		Activity first = activity(), second = activity();
		NormeZo.register(first);
		NormeZo.register(second);
		// Registering swaps the window's callback for the SDK's wrapper.
		assertTrue(first.getWindow().getCallback() instanceof WindowCallbackWrapperApi23);
		// The session key is made on the io thread, so the queue is drained before the key is
		// read.
		drainIo();
		String session = core().getSessionKey();
		// The key is the device id, a colon, then a per-session part.
		assertTrue(session.startsWith(deviceId() + ":"));
		NormeZo.unRegister(first);
		// One activity is still registered, so the session stays open, and the unregistered window
		// gets the activity itself back as its callback.
		assertTrue(core().isSessionActive());
		assertSame(first, first.getWindow().getCallback());
		NormeZo.unRegister(second);
		assertFalse(core().isSessionActive());
		// Waits for the four page reports from the two registrations before registering again.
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
		// Two key events and one touch are sent, but only two tap rows are expected. The checks
		// below show the volume key and the touch are the ones kept.
		callback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		callback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		callback.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		drainIo();
		await(() -> AnalyticsReport.count(deviceId(), AnalyticsReportType.TAP_EVENT_TYPE) == 2);
		JSONArray taps = AnalyticsReport.load(deviceId(), AnalyticsReportType.TAP_EVENT_TYPE);
		assertEquals(KeyEvent.KEYCODE_VOLUME_UP, taps.getJSONObject(0).getInt("key"));
		// The touch is the second row, carrying its y of 20 and the activity's class name as page.
		assertEquals(20, taps.getJSONObject(1).getInt("y"));
		assertEquals(Activity.class.getName(), taps.getJSONObject(1).getString("page"));
	}

	@Test
	public void queuedEventsSurviveARestart() throws Exception {
		init();
		NormeZo.reportCustomEvent("level_done", NormeZoCustomEventResult.POSITIVE);
		// The pause gives the SDK time to write if it were going to, so the zero count below shows
		// the event really waits.
		Thread.sleep(200);
		// no session yet: the event waits in the queue
		assertEquals(0, AnalyticsReport.count(deviceId(), AnalyticsReportType.CUSTOM_EVENTS));
		NormeZo.register(activity());
		drainIo();
		// Two rows for the same session and rule 7 are saved, with steps 70 and 71. Only one
		// survives and it keeps 70, so the second save does not replace the first.
		new QueuedEvent(core().getSessionKey(), 7, (byte) 2, 70).save();
		new QueuedEvent(core().getSessionKey(), 7, (byte) 2, 71).save();
		// Registering moved the queued event into the store.
		await(() -> AnalyticsReport.count(deviceId(), AnalyticsReportType.CUSTOM_EVENTS) == 1);
		restart();
		assertEquals("level_done", AnalyticsReport.load(deviceId(), AnalyticsReportType.CUSTOM_EVENTS).getJSONObject(0).getString("name"));
		// one row per rule and session
		QueuedEvent[] progress = QueuedEvent.loadBatch(deviceId() + ":%", 10, 0);
		assertEquals(1, progress.length);
		assertEquals(70, progress[0].getStepId());
	}

	@Test
	public void aNewSessionMarksTheConnectedWifiNetwork() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Permissions are granted before init, so they are already in place when the session
		// starts.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// the app's permissions and a location one, all granted
		info.requestedPermissions = Arrays.copyOf(info.requestedPermissions, info.requestedPermissions.length + 1);
		info.requestedPermissions[info.requestedPermissions.length - 1] = Manifest.permission.ACCESS_FINE_LOCATION;
		// One flag per requested permission, all granted, so the flag array matches the grown
		// permission array in length.
		info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
		Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Two scan results are set. The connection info names the second, so only that row should
		// be marked connected.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("office", "00:00:00:00:00:01", "", -50, 2412),
				ShadowScanResult.newInstance("home", "00:00:00:00:00:02", "", -40, 2412)));
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSSID("home");
		shadowOf(wifi).setConnectionInfo(connected);
		init();
		NormeZo.register(activity());
		drainIo();
		await(() -> AnalyticsReport.count(deviceId(), AnalyticsReportType.WIFI_SENSOR_REPORT_TYPE) == 2);
		JSONArray networks = AnalyticsReport.load(deviceId(), AnalyticsReportType.WIFI_SENSOR_REPORT_TYPE);
		assertFalse(networks.getJSONObject(0).getBoolean("connected"));
		assertTrue(networks.getJSONObject(1).getBoolean("connected"));
	}
}
