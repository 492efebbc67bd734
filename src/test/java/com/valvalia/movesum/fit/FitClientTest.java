/*
 * Checks the step sync from Google Fit in two ways. The first sends a boot broadcast and checks
 * the repeating alarm it schedules. It then replays the alarm's saved intent through the service,
 * waits for the goal notification the sync posts from its own thread, and checks the stored steps
 * and the next alarm. The second passes connection failures to the activity's failure callback and
 * checks that each one reaches the app callback, even after the activity has been destroyed and
 * collected.
 */
package com.valvalia.movesum.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.normezo.sdk.SdkTestBase;
import com.valvalia.movesum.AppTestBase;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.receiver.AlarmIntentService;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

public class FitClientTest extends AppTestBase {
    /**
     * A field, not a local, so the anonymous callback can count into it.
     */
    private int failed;

    @Test
    public void afterBootAnAlarmSyncsEvery35MinutesAndPostsTheGoalNotification() throws Exception {
        app.getSharedPreferences("prefs_tour", Context.MODE_PRIVATE).edit().putBoolean("key_onboarding_seen", true).commit();
        installFit();
        walked(2, 4000);
        walked(0, 5000);
        at(13, 0);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long firstSync = DateTimeUtils.currentTimeMillis() + TimeUnit.MINUTES.toMillis(35);
        assertEquals(firstSync, alarm.getTriggerAtMs());

        at(13, 35);
        // The alarm is fired by hand: its saved intent goes to the service, as the alarm would
        // deliver it.
        Robolectric.buildIntentService(AlarmIntentService.class, shadowOf(alarm.operation).getSavedIntent()).create().handleIntent();
        // it reads on a thread of its own, which ends by posting the goal notification
        SdkTestBase.await(() -> shadowOf(notifications()).size() == 1);

        // After the sync, the day two days back holds the 4000 steps walked then.
        assertEquals(4000, ProfileData.getInstance(app).getDayEntry(LocalDate.now().minusDays(2)).count);
        // The sync schedules the next run, one more 35-minute step after the first.
        assertEquals(firstSync + TimeUnit.MINUTES.toMillis(35), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void aFailureWithNoResolutionStartedReachesTheCallbackAndTheListenerKeepsNoActivity() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        WeakReference<Activity> screenRef = new WeakReference<>(screen.get());
        FitActivityConnectionFailedCallback failure = new FitActivityConnectionFailedCallback(null, screen.get(), new FitCallback() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnectionFailed() {
                failed++;
            }
        });
        // the stand-in has no resolution to start
        failure.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        failure.onConnectionFailed(new ConnectionResult(7));
        assertEquals(2, failed);
        screen.pause().stop().destroy();
        // Dropping the local is needed, or the test's own reference keeps the activity from being
        // collected.
        screen = null;
        // Collects up to 20 times, 50 ms apart (about a second at most), until the weak reference
        // clears.
        for (int i = 0; i < 20 && screenRef.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(screenRef.get());
        failure.onConnectionFailed(new ConnectionResult(5000));
        assertEquals(3, failed);
    }
}
