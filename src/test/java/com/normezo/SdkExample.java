/*
 * Runs a host app's whole use of the NormeZo SDK in one Robolectric test and prints each call's
 * result instead of asserting it. Steps follow the app lifecycle. A local NormeZoServer starts
 * first and its URL goes into the normezo.server property before init. The device then gets a
 * store app, WhatsApp and Wi-Fi. Next a screen registers, and the pop-up, share dialog and share
 * bar it produces are driven by clicks. After unRegister the test sleeps past the delayed session
 * report and prints what the server received.
 */
package com.normezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;
import com.normezo.sdk.NormeZoOnEventResultListener;
import com.normezo.sdk.SdkTestBase;
import com.normezo.server.NormeZoServer;
import com.normezo.view.base.NormeZoActivity;
import com.normezo.view.smartshare.bar.NormeZoSmartShareBar;
import com.normezo.view.smartshare.dialog.NormeZoSmartShareDialogActivity;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK as another app uses it, under Robolectric: its application inits NormeZo, its screen
 * registers, and it makes the SDK's public calls, printing what each gives back. The NormeZo
 * server stand-in answers from src/test/resources/normezo-example-answers.json.
 *
 * mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkExample {

	/**
	 * Every line carries the same prefix, so the example's output can be picked out of the test
	 * log.
	 */
	private static void print(String call, Object result) {
		System.out.println("[SdkExample] " + call + " -> " + result);
	}

	/** The host's part: a device on Wi-Fi with the Play Store and WhatsApp. */
	private static void device(Application app) {
		SdkTestBase.installApp(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), "com.android.vending");
		SdkTestBase.installApp(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"), "com.whatsapp");
		SdkTestBase.onWifi();
	}

	/**
	 * Polls through SdkTestBase.await, which gives up after about 10 s, until the activity has
	 * started something. It then pops that intent, so the next call sees only a later one.
	 */
	private static Intent awaitStarted(final Activity from) throws Exception {
		SdkTestBase.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void run() throws Exception {
		NormeZoServer server = NormeZoServer.start(new File("src/test/resources/normezo-example-answers.json"), 0);
		// The property is set before NormeZo.init so that the SDK talks to this local server.
		System.setProperty("normezo.server", server.getUrl());
		Application app = RuntimeEnvironment.getApplication();
		device(app);

		// Application.onCreate
		NormeZo.init("example-app-id", "example-app-key", new WeakReference<Context>(app), "Walker");
		// The listener is registered right after init, so results from the pop-up below are
		// printed as they arrive.
		NormeZo.getConf().setOnEventResultListener(new NormeZoOnEventResultListener() {
			public void onNormeZoEventResult(NormeZoEventTypes event, NormeZoEventResult result) {
				print("result listener", event + " " + result);
			}

			public boolean onNormeZoUserFeedback(NormeZoEventTypes event) {
				return false;
			}
		});
		print("version()", NormeZo.version());
		// toUri(0) renders the whole intent, including its component and extras, as one line.
		print("generateIntentForPage(APP_RATE_CHANNEL)", NormeZo.generateIntentForPage(NormeZoEventTypes.APP_RATE_CHANNEL).toUri(0));
		// generateGooglePlayIntent gives null when no store app is installed (HostCallsTest checks
		// this). device() installed one, so the result is non-null here.
		print("generateGooglePlayIntent()", NormeZo.generateGooglePlayIntent().toUri(0));

		// a screen: onStart registers; the server's rating rule is met there
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Registering the screen lets the server's rating rule fire. The pop-up it starts is
		// caught by awaitStarted and built as a real activity so that its views can be read.
		NormeZo.register(screen);
		NormeZoActivity popup = Robolectric.buildActivity(NormeZoActivity.class, awaitStarted(screen)).setup().get();
		print("rating pop-up", ((TextView) popup.findViewById(R.id.normeZoMainHeaderTxt)).getText());
		// The third option answers the pop-up as postponed (see RulePopupTest) before the share
		// dialog opens.
		popup.findViewById(R.id.normeZoOption3Btn).performClick();

		// The returned id is printed as is. The dialog itself starts as a separate activity from
		// the screen.
		String dialogId = NormeZo.showSmartShareDialog("invite", screen);
		print("showSmartShareDialog(\"invite\", screen)", dialogId);
		NormeZoSmartShareDialogActivity dialog = Robolectric.buildActivity(NormeZoSmartShareDialogActivity.class, awaitStarted(screen)).setup().get();
		GridView channels = (GridView) dialog.findViewById(R.id.normeZoSmartShareDialogChannelsGrid);
		// Each grid cell is built through the adapter only to read its label, giving one printed
		// line per offered channel.
		for (int i = 0; i < channels.getAdapter().getCount(); i++) {
			print("smart share dialog channel " + i, ((TextView) channels.getAdapter().getView(i, null, channels)
					.findViewById(R.id.smartShareDialogItemLabel)).getText());
		}
		// Clicking cell 0 starts the share intent from the dialog activity. That intent is read at
		// once, with no polling.
		channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
		Intent share = shadowOf(dialog).getNextStartedActivity();
		print("pick channel 0", share.getPackage() + ": " + share.getStringExtra(Intent.EXTRA_TEXT));

		NormeZoSmartShareBar bar = new NormeZoSmartShareBar(screen);
		screen.setContentView(bar);
		// Idling the main looper runs the posted work, so the bar has its icons before they are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		print("NormeZoSmartShareBar icons", bar.getChildCount());
		// Clicking the last icon starts another activity, whose class name is printed.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		print("bar's last icon", awaitStarted(screen).getComponent().getClassName());

		// Reports custom events by name with a result and by type, each once with and once without
		// the screen, followed by both forms of in-app billing report. These rows come back from
		// the server below.
		NormeZo.reportCustomEvent("walk_done", NormeZoCustomEventResult.POSITIVE);
		NormeZo.reportCustomEvent("walk_done", NormeZoCustomEventResult.NEUTRAL, screen);
		NormeZo.reportCustomEvent(NormeZoCustomEventType.STORE_ENTERED);
		NormeZo.reportCustomEvent(NormeZoCustomEventType.STORE_EXIT, screen);
		NormeZo.reportInAppBilling(new JSONObject("{productId: 'pack_1', purchaseTime: 1500000000000, purchaseState: 0}"), "false", "EUR");
		NormeZo.reportInAppBilling("pack_1", "1.99", 199, 1, "EUR");

		// onStop: the last screen ends the session, whose report goes 15 s later
		NormeZo.unRegister(screen);
		// 17 s leaves 2 s of margin past the 15 s delay before the session report is sent.
		Thread.sleep(17000);
		for (JSONObject upload : server.getUploads()) {
			String type = upload.getString("Type");
			JSONArray rows = upload.getJSONArray("Rows");
			// Custom event and billing uploads print their rows in full; every other type prints
			// only its row count.
			print("server received " + type, type.equals("CUSTOM_EVENTS") || type.equals("IN_APP_BILLING_DATA") ? rows : rows.length() + " rows");
		}
		server.stop();
	}
}
