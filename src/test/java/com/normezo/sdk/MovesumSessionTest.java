/*
 * Runs one full session of the real app against a local NormeZoServer that answers from a test
 * resource, with Wi-Fi on and a store app installed. After MainActivity starts, the test checks
 * these points in order: rules are fetched once, the rating pop-up starts from main, and its first
 * option opens the store and reports POSITIVE. Once the screen stops, the page and rating rows
 * must reach the server and the local rating report must empty.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.server.NormeZoServer;
import com.normezo.view.base.NormeZoActivity;
import com.valvalia.movesum.AppTestBase;
import com.valvalia.movesum.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as it joins itself: MovesumApp inits the SDK, its screens register, and the SDK talks to
 * the server stand-in.
 */
public class MovesumSessionTest extends AppTestBase {

	/**
	 * A new server starts before each test and stops after it, so uploads from different tests
	 * never mix.
	 */
	private NormeZoServer server;

	@Before
	public void startServer() throws Exception {
		// Loaded from the test classpath, so the working directory does not matter.
		server = NormeZoServer.start(new File(getClass().getResource("/normezo-example-answers.json").toURI()), 0);
		System.setProperty("normezo.server", server.getUrl());
		SdkTestBase.onWifi();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Returns the first upload of the given type in the server's list, or null if none has arrived
	 * yet; await calls it repeatedly.
	 */
	private JSONObject upload(String type) throws Exception {
		for (JSONObject upload : server.getUploads()) {
			if (upload.getString("Type").equals(type)) {
				return upload;
			}
		}
		return null;
	}

	@Test
	public void aSessionFetchesItsRulesShowsTheRatingPopupOnMainAndUploadsItsEventsWhenItEnds() throws Exception {
		Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valvalia.movesum"));
		SdkTestBase.installApp(play, "com.android.vending");
		final List<NormeZoEventResult> results = new ArrayList<NormeZoEventResult>();
		// Set before MainActivity starts, so the pop-up's result is captured.
		NormeZo.getConf().setOnEventResultListener(new NormeZoOnEventResultListener() {
			public void onNormeZoEventResult(NormeZoEventTypes event, NormeZoEventResult result) {
				results.add(result);
			}

			public boolean onNormeZoUserFeedback(NormeZoEventTypes event) {
				return false;
			}
		});
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		// The pop-up starts asynchronously after setup(), hence the polling.
		SdkTestBase.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(1, server.getRulesRequests().size());
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(NormeZoActivity.class.getName(), started.getComponent().getClassName());
		NormeZoActivity popup = Robolectric.buildActivity(NormeZoActivity.class, started).setup().get();
		assertEquals("ENJOYING MOVESUM?", ((TextView) popup.findViewById(R.id.normeZoMainHeaderTxt)).getText().toString());
		popup.findViewById(R.id.normeZoOption1Btn).performClick();
		// A click finishes the pop-up and starts an intent with the same market URI as the
		// installed store app.
		assertTrue(popup.isFinishing());
		assertEquals(play.getData(), shadowOf(popup).getNextStartedActivity().getData());
		assertEquals(Arrays.asList(NormeZoEventResult.POSITIVE), results);
		// Waits until the scheduler clears its in-progress flag before the screen is stopped.
		SdkTestBase.await(() -> !TaskScheduler.getInstance().eventInProgress);

		// the session ends with the last screen; its report goes 15 s later
		controller.pause().stop();
		// Sleeps the full 15 s first; the await after it allows up to 10 s more.
		Thread.sleep(15000);
		SdkTestBase.await(() -> upload("PAGE_TYPE") != null && upload("RULE_USER_POTENTIAL") != null);
		assertTrue(upload("PAGE_TYPE").toString().contains(MainActivity.class.getName()));
		JSONArray rated = upload("RULE_USER_POTENTIAL").getJSONArray("Rows");
		// The last row of the rating upload carries the POSITIVE id as its result.
		assertEquals(NormeZoEventResult.POSITIVE.getId(), rated.getJSONObject(rated.length() - 1).getInt("result"));
		String device = SdkTestBase.deviceId();
		// Once uploaded, no local rows of that type remain.
		SdkTestBase.await(() -> AnalyticsReport.count(device, AnalyticsReportType.RULE_USER_POTENTIAL) == 0);
	}
}
