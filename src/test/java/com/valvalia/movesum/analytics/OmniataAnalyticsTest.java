package com.valvalia.movesum.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.omniata.android.sdk.Omniata;
import com.valvalia.movesum.main.MainActivity;
import com.valvalia.movesum.main.StartActivity;
import com.valvalia.movesum.util.DeviceIds;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class OmniataAnalyticsTest {

    @Test
    public void theStartFlushesALoadAndAnAliasWithTheAdvertisingIdAndTheScreensEventsFollow() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int before = Omniata.getEvents().size();

        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(MainActivity.class).setup();

        List<String> events = Omniata.getEvents().subList(before, Omniata.getEvents().size());
        assertTrue(events.contains("om_load {\"android_app_version\":35}"));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("om_alias ")
                && e.contains("\"om_google_aid\":\"" + DeviceIds.getAdvertisingId(app) + "\"")));
        // the food's id, an int, goes as a string
        assertTrue(events.stream().anyMatch(e -> e.matches("detail_view \\{\"food\":\"\\d+\"\\}")));
    }
}
