/*
 * Starts the launch screen and then the main screen, and checks the analytics events in the order
 * they were recorded. First comes a load with the app version, then an alias carrying the
 * advertising id, then one detail view for each food circle.
 */
package com.valvalia.movesum.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.omniata.android.sdk.Omniata;
import com.valvalia.movesum.AppTestBase;
import com.valvalia.movesum.main.MainActivity;
import com.valvalia.movesum.main.StartActivity;
import com.valvalia.movesum.util.DeviceIds;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class OmniataAnalyticsTest extends AppTestBase {

    @Test
    public void theStartFlushesALoadAndAnAliasWithTheAdvertisingIdAndTheScreensEventsFollow() {
        // Async tasks run at once on the calling thread, so the start's events are recorded before
        // the main screen adds its own.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        Robolectric.buildActivity(MainActivity.class).setup();

        List<String> events = Omniata.getEvents();
        assertEquals(List.of("om_load {\"android_app_version\":35}",
                "om_alias {\"om_google_aid\":\"" + DeviceIds.getAdvertisingId(app) + "\"}"), events.subList(0, 2));
        // then a view of each circle the pager made; the food's id, an int, goes as a string
        assertTrue(events.size() > 2);
        for (String event : events.subList(2, events.size())) {
            assertTrue(event, event.matches("detail_view \\{\"food\":\"\\d+\"\\}"));
        }
    }
}
