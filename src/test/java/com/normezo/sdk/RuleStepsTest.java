/*
 * Tests rule step conditions on their own. Screen steps are matched against ActivityChange values
 * built by hand, and history steps are evaluated against ActivityEvent records written in the
 * test. Each step kind is built from numeric ids, a type code and a StepParam map from params().
 * The first test needs no SDK; the second calls init() for storage and device ids.
 */
package com.normezo.sdk;

import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult.DISPLAYED;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult.POSITIVE;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult.POSTPONED;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult.NONE;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL;
import static com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes.FEEDBACK_CHANNEL;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class RuleStepsTest extends SdkTestBase {

    /**
     * Its simple name is what the "name" parameter below refers to, which a plain Object lacks.
     */
    static class MainScreen {
    }

    /**
     * Takes alternating key and value strings and turns each pair into a StepParam built from a
     * key/value JSON object. An odd count throws on the last key.
     */
    static Map<String, StepParam> params(String... keysAndValues) throws JSONException {
        Map<String, StepParam> params = new HashMap<String, StepParam>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], new StepParam(new JSONObject().put("key", keysAndValues[i]).put("value", keysAndValues[i + 1])));
        }
        return params;
    }

    /**
     * Wraps the screen in a WeakTargetRef and narrows the change type to the byte that
     * ActivityChange takes.
     */
    private static ActivityChange change(Object screen, int type, long timestamp) {
        return new ActivityChange(new WeakTargetRef<Object>(screen, true, 0, "id"), (byte) type, timestamp);
    }

    @Test
    public void screenStepsAreMetByTheirChangeOfTheNamedScreen() throws Exception {
        RuleCondition opened = new StepKindOne(1, (short) 1, 1, params("name", "MainScreen"));
        // Only change type 1 of the named screen matches; another type, another class or null does
        // not.
        assertTrue(opened.matches(change(new MainScreen(), 1, 0)));
        assertFalse(opened.matches(change(new MainScreen(), 2, 0)));
        assertFalse(opened.matches(change(new Object(), 1, 0)));
        assertFalse(opened.matches(null));

        RuleCondition shownTenSeconds = new StepKindFive(2, (short) 5, 1, params("seconds", "10"));
        // The bound is inclusive: a timestamp of 9999 fails and 10000 (ten seconds) matches.
        assertFalse(shownTenSeconds.matches(change(new MainScreen(), 2, 9999)));
        assertTrue(shownTenSeconds.matches(change(new MainScreen(), 2, 10000)));

        RuleCondition openedTwice = new StepKindSix(3, (short) 6, 1, params("count", "2"));
        // The step keeps state: the first opening is counted, and the second reaches the count of
        // 2 and matches.
        assertFalse(openedTwice.matches(change(new MainScreen(), 1, 0)));
        assertTrue(openedTwice.matches(change(new MainScreen(), 1, 0)));

        // With 0 seconds the step holds even without a change; with 60 it does not.
        assertTrue(new StepKindNine(4, (short) 9, 1, params("seconds", "0")).matches(null));
        assertFalse(new StepKindNine(5, (short) 9, 1, params("seconds", "60")).matches(null));
    }

    @Test
    public void historyFiltersReadTheRecordedEventsAndTheirLastResult() throws Exception {
        init();
        ActivityEvent.record(APP_RATE_CHANNEL, core().getDeviceIds(), 7, null, 0, false, null, 0, null);
        // The recorded event takes both DISPLAYED and then POSITIVE.
        assertTrue(ActivityEvent.handleResult(APP_RATE_CHANNEL, DISPLAYED, NONE));
        assertTrue(ActivityEvent.handleResult(APP_RATE_CHANNEL, POSITIVE, NONE));
        // a finished event takes no later result, and a type never shown takes none
        assertFalse(ActivityEvent.handleResult(APP_RATE_CHANNEL, POSTPONED, NONE));
        assertFalse(ActivityEvent.handleResult(FEEDBACK_CHANNEL, POSITIVE, NONE));

        // Evaluated against the single answered rating event above: the same count step is false
        // on that type and true on the feedback type, which was never recorded.
        assertFalse(new StepKindThree(1, (short) 3, 1, params("count", "1"), APP_RATE_CHANNEL).evaluate(null));
        assertTrue(new StepKindThree(1, (short) 3, 1, params("count", "1"), FEEDBACK_CHANNEL).evaluate(null));
        assertFalse(new StepKindFour(2, (short) 4, 1, params("days", "1"), APP_RATE_CHANNEL).evaluate(null));
        assertFalse(new StepKindTwenty(3, (short) 20, 1, params("result", "1"), APP_RATE_CHANNEL).evaluate(null));
        assertTrue(new StepKindTwentyOne(4, (short) 21, 1, params("count", "2"), 7).evaluate(null));
    }
}
