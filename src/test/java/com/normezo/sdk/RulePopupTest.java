/*
 * Tests the pop-up the SDK's rule engine shows and the results it stores. A pop-up is reached in
 * one of two ways. Either it is built straight from core().buildIntent after an event is recorded
 * by hand, or a screen registers and TaskScheduler starts on a one-rule set. Results are read back
 * from the last stored ActivityEvent with await, since they are stored later. Screens that carry
 * NormeZoDontInvokeEventsForListener or implement NormeZoAdvancedListener change how the rule's
 * event reaches them.
 */
package com.normezo.sdk;

import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult.DISMISSED_BY_BACK_BUTTON;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult.FEEDBACK;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult.POSITIVE;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult.POSTPONED;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult.NONE;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes.FEEDBACK_CHANNEL;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes.WHATSAPP_CHANNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.normezo.R;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.view.base.NormeZoActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RulePopupTest extends SdkTestBase {

    // a rating rule met as soon as a screen becomes current
    private static final String RULES = "[{\"id\":7,\"ruleActionType\":1,\"steps\":[{\"stepType\":1,\"stepLevel\":1,\"id\":70}]}]";

    /**
     * Marked so that the rule's pop-up is not started from this screen, while the scheduler still
     * holds its task.
     */
    @NormeZoAnnotations.NormeZoDontInvokeEventsForListener
    public static class QuietActivity extends Activity {
    }

    /**
     * Receives the event through onNormeZoEvent instead of a started pop-up. type is written
     * before countDown, so once the latch's await returns, the test can read it without further
     * locking.
     */
    public static class HandlingActivity extends Activity implements NormeZoAdvancedListener<HandlingActivity> {
        final CountDownLatch received = new CountDownLatch(1);
        NormeZoEventTypes type;

        public void onNormeZoEvent(NormeZoEventTypes normeZoEventType, Bundle bundle) {
            type = normeZoEventType;
            received.countDown();
        }
    }

    /**
     * Reads the newest recorded event. An empty record makes events.length - 1 equal -1 and
     * throws, so call it only after an event has been recorded.
     */
    private static NormeZoEventResult lastResult() {
        ActivityEvent[] events = ActivityEvent.getAll();
        return events[events.length - 1].getResult();
    }

    /**
     * Records the event first so the pop-up's answer has an event to attach its result to. It then
     * builds NormeZoActivity from the SDK's own intent for that type and bundle.
     */
    private static NormeZoActivity showPopup(NormeZoEventTypes type, Bundle bundle) {
        ActivityEvent.record(type, core().getDeviceIds(), 7, null, 0, false, null, 0, null);
        return Robolectric.buildActivity(NormeZoActivity.class, core().buildIntent(type, bundle)).setup().get();
    }

    @Before
    public void setUp() {
        init();
    }

    private <T extends Activity> T startRules(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        NormeZo.register(activity);
        drainIo(); // the session key is made on the io thread
        // Starts the scheduler on the fixed rule with the current screen and session key; the io
        // drain above ensures the key exists.
        TaskScheduler.getInstance().start(new JSONArray(RULES), core().getActiveActivity(), null, null,
                core().getSessionKey());
        return activity;
    }

    @Test
    public void theOtherButtonsAndBackReportTheirResults() throws Exception {
        // The feedback answer is fixed to true for this test, and set before any pop-up is shown.
        NormeZo.getConf().setOnEventResultListener(new NormeZoOnEventResultListener() {
            public void onNormeZoEventResult(NormeZoEventTypes event, NormeZoEventResult result) {
            }

            public boolean onNormeZoUserFeedback(NormeZoEventTypes event) {
                return true;
            }
        });
        // Parallel arrays: the button at index i must yield the result at index i, and 0 means the
        // back key instead of a button.
        int[] buttons = { R.id.normeZoOption2Btn, R.id.normeZoOption3Btn, 0 };
        final NormeZoEventResult[] results = { FEEDBACK, POSTPONED, DISMISSED_BY_BACK_BUTTON };
        for (int i = 0; i < buttons.length; i++) {
            // A fresh pop-up and event each round, so the awaited result always belongs to this
            // round's event.
            NormeZoActivity popup = showPopup(APP_RATE_CHANNEL, null);
            if (buttons[i] == 0) {
                // Back goes straight to the pop-up as a key-down event.
                popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                popup.findViewById(buttons[i]).performClick();
            }
            // Copied into a final local so the lambda can capture the value for this round.
            final NormeZoEventResult expected = results[i];
            await(() -> lastResult() == expected);
        }
    }

    @Test
    public void theFeedbackAndSharePopupsSendThroughTheAppOfTheEvent() throws Exception {
        // Both apps are installed, so each pop-up can resolve the package named in its bundle.
        installApp(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.google.android.gm"), "com.google.android.gm");
        installApp(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"), "com.whatsapp");
        Bundle bundle = new Bundle();
        bundle.putString(NormeZoGeneralCons.INTENT_APP_PACKAGE_NAME_PARAM, "com.google.android.gm");
        NormeZoActivity popup = showPopup(FEEDBACK_CHANNEL, bundle);
        popup.findViewById(R.id.normeZoOption1Btn).performClick();
        Intent mail = shadowOf(popup).getNextStartedActivity();
        assertEquals("com.google.android.gm", mail.getPackage());
        // The mail goes to the configured support address as the first EXTRA_EMAIL entry.
        assertEquals(NormeZo.getConf().getSupportEmail(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        await(() -> lastResult() == FEEDBACK);

        // The same bundle is reused, with the package switched and share text added for WhatsApp.
        bundle.putString(NormeZoGeneralCons.INTENT_APP_PACKAGE_NAME_PARAM, "com.whatsapp");
        bundle.putString(NormeZoGeneralCons.INTENT_TEXT_TO_SHARE_PARAM, "Try Movesum");
        popup = showPopup(WHATSAPP_CHANNEL, bundle);
        popup.findViewById(R.id.normeZoOption1Btn).performClick();
        Intent share = shadowOf(popup).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Try Movesum", share.getStringExtra(Intent.EXTRA_TEXT));
        // A finished share records POSITIVE, where the feedback mail recorded FEEDBACK.
        await(() -> lastResult() == POSITIVE);
    }

    @Test
    public void aRecentlyAnsweredPopupCapsTheRulesOfTheNextStart() throws Exception {
        // Records and answers a rating event before the rules start, as an earlier session would
        // have.
        ActivityEvent.record(APP_RATE_CHANNEL, core().getDeviceIds(), 7, null, 0, false, null, 0, null);
        ActivityEvent.handleResult(APP_RATE_CHANNEL, POSITIVE, NONE);
        startRules(Activity.class);
        await(() -> TaskScheduler.getInstance().isReady());
        // The scheduler becomes ready but holds no task, because the recent answer capped the
        // rating rule.
        assertFalse(TaskScheduler.getInstance().hasTasks());
    }

    @Test
    public void aScreenMarkedDontInvokeGetsNoPopup() throws Exception {
        Activity quiet = startRules(QuietActivity.class);
        await(() -> TaskScheduler.getInstance().isReady());
        // Waits one second after ready so any started pop-up would show; the task is still queued.
        Thread.sleep(1000);
        assertTrue(TaskScheduler.getInstance().hasTasks());
        assertNull(shadowOf(quiet).getNextStartedActivity());
    }

    @Test
    public void anAdvancedListenerScreenReceivesTheEventInstead() throws Exception {
        HandlingActivity screen = startRules(HandlingActivity.class);
        // Waits up to 10 s for the event on this screen. No activity is started from it.
        assertTrue(screen.received.await(10, TimeUnit.SECONDS));
        assertEquals(APP_RATE_CHANNEL, screen.type);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
