package com.valvalia.movesum.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.omniata.android.sdk.Omniata;
import com.valvalia.movesum.util.DeviceIds;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OmniataAnalyticsTest {

    @Test
    public void aFlushRecordsALoadThenAnAliasWithTheAdvertisingId() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        new OmniataAnalytics(app).flush();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> events = Omniata.getEvents();
        assertTrue(events.get(events.size() - 2).startsWith("om_load "));
        String alias = events.get(events.size() - 1);
        assertTrue(alias.startsWith("om_alias ") && alias.contains("\"om_google_aid\":\"" + DeviceIds.getAdvertisingId(app) + "\""));
    }
}
