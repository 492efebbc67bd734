/*
 * Tests calls a host makes directly: building intents for a page and for Google Play, passing on
 * the install referrer broadcast, and routing an inner error into the stored exception report.
 * Each test starts from SdkTestBase's fresh SDK. Only the first and last call init(). The last
 * runs with no reachable server, so the SDK's own failed polls may add errors of their own.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.view.base.NormeZoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HostCallsTest extends SdkTestBase {

	/**
	 * Added to the package manager at run time. Its static field keeps the last delivered intent,
	 * so the test can read it after the broadcast.
	 */
	public static class OtherReferrerReceiver extends BroadcastReceiver {
		static Intent received;

		@Override
		public void onReceive(Context context, Intent intent) {
			received = intent;
		}
	}

	@Test
	public void theIntentsForAPageAndForPlayCarryTheirTargets() {
		init();
		Bundle text = new Bundle();
		text.putString(NormeZoGeneralCons.INTENT_TEXT_TO_SHARE_PARAM, "Try Movesum");
		Intent page = NormeZo.generateIntentForPage(NormeZoEventTypes.WHATSAPP_CHANNEL, text);
		assertEquals(new ComponentName("com.valvalia.movesum", NormeZoActivity.class.getName()), page.getComponent());
		// The page's parameters travel in one nested bundle that holds the event type by its id
		// and the share text taken from the given bundle.
		Bundle params = page.getBundleExtra(NormeZoGeneralCons.INTENT_BUNDLE_PARAM);
		assertEquals(NormeZoEventTypes.WHATSAPP_CHANNEL.getId(), params.getInt(NormeZoGeneralCons.INTENT_EVENT_TYPE_PARAM));
		assertEquals("Try Movesum", params.getString(NormeZoGeneralCons.INTENT_TEXT_TO_SHARE_PARAM));
		// no store app on the device
		assertNull(NormeZo.generateGooglePlayIntent());
		Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valvalia.movesum"));
		// Once an app resolves this market URI, generateGooglePlayIntent returns an intent with
		// the same data.
		installApp(play, "com.android.vending");
		assertEquals(play.getData(), NormeZo.generateGooglePlayIntent().getData());
	}

	@Test
	public void theReferrerBroadcastReachesThePackagesOtherReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName other = new ComponentName(app, OtherReferrerReceiver.class);
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(other);
		// The filter on the install-referrer action is what lets the broadcast resolve to this
		// receiver.
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter("com.android.vending.INSTALL_REFERRER"));
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=movesum");
		// to the receivers of the manifest, which holds only the SDK's
		app.sendBroadcast(referrer);
		// Idling the main looper delivers the broadcast; without it, received would still be null.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=movesum", OtherReferrerReceiver.received.getStringExtra("referrer"));
	}

	@Test
	public void anInnerErrorReachesTheErrorReport() throws Exception {
		init();
		// A screen is registered first, as in a running app, before the error is logged.
		NormeZo.register(Robolectric.buildActivity(Activity.class).setup().get());
		TRLogger.innerErrorLog("loading failed", new IllegalStateException("no rules"));
		// the SDK's own errors (the poll finds no server) may come first
		await(() -> AnalyticsReport.load(deviceId(), AnalyticsReportType.EXCEPTION_TYPE).toString().contains("\"message\":\"loading failed\""));
		// The stored entry also carries the throwable's class and message.
		assertTrue(AnalyticsReport.load(deviceId(), AnalyticsReportType.EXCEPTION_TYPE).toString().contains("IllegalStateException: no rules"));
	}
}
