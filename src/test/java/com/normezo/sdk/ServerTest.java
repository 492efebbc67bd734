/*
 * Tests the SDK's exchanges with a local NormeZoServer that answers from the normezo-answers.json
 * resource: rule polling, per-locale rule caching, the user token, and report uploads filtered by
 * the mask the answer sets. Before each test a fresh server starts on a free port, and its URL
 * goes into the normezo.server property before any test calls init(). A session starts when a
 * Robolectric activity is registered. A poll counts as finished once the core's pollFuture is
 * cancelled. Uploads run by calling ReportSenderTask on the test thread, so their results can be
 * read as soon as run() returns.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;
import com.normezo.server.NormeZoServer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ServerTest extends SdkTestBase {

	private NormeZoServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, so the real URL is only known once it has
		// started. That is why the property is set from server.getUrl() right after.
		server = NormeZoServer.start(new File(getClass().getResource("/normezo-answers.json").toURI()), 0);
		System.setProperty("normezo.server", server.getUrl());
		onWifi();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static Activity startSession() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		NormeZo.register(activity);
		return activity;
	}

	/**
	 * Reads the core's private pollFuture field. Null means no poll has been scheduled yet, so the
	 * result is false rather than an exception. Only a cancelled future counts as stopped.
	 */
	private static boolean pollStopped() throws Exception {
		Future<?> poll = (Future<?>) get(core(), "pollFuture");
		return poll != null && poll.isCancelled();
	}

	@Test
	public void aPollStoresTheAnswerAndTokenThenStops() throws Exception {
		init();
		startSession();
		await(() -> pollStopped());
		assertEquals(1, server.getRulesRequests().size());
		JSONArray rules = new JSONArray(RuleStore.load((byte) 1).getContent());
		// the other rule is for another locale
		assertEquals(1, rules.length());
		assertEquals(7, rules.getJSONObject(0).getInt("id"));
		// Slot 3 is expected to be tagged with the locale the rules were fetched for.
		assertTrue(RuleStore.load((byte) 3).isForLocale("en_US"));
		assertEquals(19, core().getConfiguration().getAnalyticsReportToSendMask());
		assertEquals(1000, core().getUserToken());
		String userId = core().getUserId();
		// After restart() the token is still 1000, so it outlives the running core.
		restart();
		assertEquals(1000, core().getUserToken());
		startSession();
		// The second poll must send back the stored token and the same user id, which shows that
		// both were kept and reused.
		await(() -> server.getRulesRequests().size() == 2);
		JSONObject again = server.getRulesRequests().get(1);
		assertEquals(1000, again.getLong("Token"));
		assertEquals(userId, again.getString("UDID"));
	}

	@Test
	public void withTheServerDownOnlyRulesCachedForTheLocaleAreUsed() throws Exception {
		// With the server stopped before init, every poll fails and only the cached rules are
		// left.
		server.stop();
		init();
		// Slots 1 to 3 get rules cached for de_DE, which is not the device locale of en_US used
		// below.
		for (byte slot = 1; slot <= 3; slot++) {
			RuleStore.save("[]", slot, "de_DE");
		}
		startSession();
		// Rules cached for the wrong locale are expected to be dropped, and the poll keeps running
		// because no answer ever arrives.
		await(() -> RuleStore.load((byte) 1) == null);
		assertFalse(pollStopped());
		restart();
		for (byte slot = 1; slot <= 3; slot++) {
			RuleStore.save("[]", slot, "en_US");
		}
		startSession();
		// With en_US rules in every slot, the poll ends even though the server is down.
		await(() -> pollStopped());
		drainIo();
		assertTrue(core().getDeviceIds().adFlag);
		assertTrue(RuleStore.load((byte) 1).isForLocale("en_US"));
	}

	@Test
	public void anUploadCarriesTheEventsOfTheTypesTheAnswerAllows() throws Exception {
		init();
		Activity activity = startSession();
		// Events are reported only after the answer's mask is in place, so the filtering below
		// uses that mask.
		await(() -> core().getConfiguration().getAnalyticsReportToSendMask() == 19);
		// Four custom events follow: two named and two typed, each once with and once without an
		// activity. Then come two purchases, one given as JSON and one as separate fields.
		NormeZo.reportCustomEvent("level_done", NormeZoCustomEventResult.POSITIVE);
		NormeZo.reportCustomEvent("level_done", NormeZoCustomEventResult.NEGATIVE, activity);
		NormeZo.reportCustomEvent(NormeZoCustomEventType.STORE_ENTERED);
		NormeZo.reportCustomEvent(NormeZoCustomEventType.STORE_EXIT, activity);
		NormeZo.reportInAppBilling(new JSONObject("{productId: 'pack_1', purchaseTime: 5, purchaseState: 0}"), "sig", "data");
		NormeZo.reportInAppBilling("pack_1", "sig", 5, 0, "data");
		// Unregistering the only activity ends the session.
		NormeZo.unRegister(activity);
		await(() -> AnalyticsReport.count(deviceId(), AnalyticsReportType.IN_APP_BILLING_DATA) == 2);
		// run() is called directly, so the upload finishes before the server's uploads are read.
		new ReportSenderTask((byte) 1, core().getContextRef()).run();
		Set<String> types = new HashSet<String>();
		for (JSONObject upload : server.getUploads()) {
			types.add(upload.getString("Type"));
			if (upload.getString("Type").equals("CUSTOM_EVENTS")) {
				assertEquals(4, upload.getJSONArray("Rows").length());
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("GENERAL_DATA", "PAGE_TYPE", "CUSTOM_EVENTS")), types);
		assertEquals(0, AnalyticsReport.count(deviceId(), AnalyticsReportType.CUSTOM_EVENTS));
		// purchases are not in the mask: kept, not sent
		assertEquals(2, AnalyticsReport.count(deviceId(), AnalyticsReportType.IN_APP_BILLING_DATA));
		// A successful upload marks the device ids as confirmed.
		assertTrue(core().getDeviceIds().isConfirmed());
	}

	@Test
	public void aFailedUploadIsSentByTheNextRunAndOfflineOnlyTheSessionEndReportWaits() throws Exception {
		init();
		// The mask is set by hand because no poll runs in this test to set it.
		core().getConfiguration().setAnalyticsReportToSendMask(AnalyticsReportType.getDefaultMask());
		AnalyticsReport.save(deviceId(), new CustomEventSyncable(new CallerInfo("Page"), 1L, "level_done"));
		// With the server down the upload fails and the row is kept for the next run.
		server.stop();
		new ReportSenderTask((byte) 1, core().getContextRef()).run();
		assertEquals(1, AnalyticsReport.count(deviceId(), AnalyticsReportType.CUSTOM_EVENTS));
		assertFalse(core().getDeviceIds().isConfirmed());
		// startServer() starts a new server on a new port, points the property at it and sets wifi
		// again.
		startServer();
		new ReportSenderTask((byte) 1, core().getContextRef()).run();
		assertEquals(0, AnalyticsReport.count(deviceId(), AnalyticsReportType.CUSTOM_EVENTS));
		assertEquals("level_done", server.getUploads().get(0).getJSONArray("Rows").getJSONObject(0).getString("name"));
		assertTrue(core().getDeviceIds().isConfirmed());
		// No active network from here on, so the device is offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Offline, a run with slot 3 is expected to return, while one with slot 1 blocks. That is
		// why the second runs on its own thread.
		new ReportSenderTask((byte) 3, core().getContextRef()).run();
		Thread waiting = new Thread(new ReportSenderTask((byte) 1, core().getContextRef()));
		waiting.start();
		// After 300 ms the thread must still be alive, which shows it is waiting and not just
		// slow.
		Thread.sleep(300);
		assertTrue(waiting.isAlive());
		// An interrupt must end the wait. The two-second join limit keeps a stuck task from
		// hanging the test.
		waiting.interrupt();
		waiting.join(2000);
		assertFalse(waiting.isAlive());
	}
}
