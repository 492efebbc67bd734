package com.valvalia.movesum.fit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.valvalia.movesum.AppTestBase;
import com.valvalia.movesum.R;
import com.valvalia.movesum.main.MainActivity;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.receiver.AlarmIntentService;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class FitClientTest extends AppTestBase {
    private int failed;

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theMainScreenSyncsTheWeekFromFitAndShowsItsStepsGraphAndCircles() {
        walked(1, 7000);
        walked(0, 2500);
        walked(0, 3500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("0", text(main, R.id.textview_steps_value));

        Robolectric.buildIntentService(FitIntentService.class, startedService(FitIntentService.class)).create().handleIntent();
        idle();

        assertEquals("6000", text(main, R.id.textview_steps_value));
        assertEquals("281 kcal", text(main, R.id.textview_calories));
        // the graph's first day is now yesterday
        main.findViewById(R.id.viewgroup_progress).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("7000", text(main, R.id.textview_steps_value));
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void afterBootAnAlarmSyncsEvery35MinutesAndPostsTheGoalNotification() throws Exception {
        app.getSharedPreferences("prefs_tour", Context.MODE_PRIVATE).edit().putBoolean("key_onboarding_seen", true).commit();
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        shadowOf(app.getPackageManager()).installPackage(fit);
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
        Robolectric.buildIntentService(AlarmIntentService.class, shadowOf(alarm.operation).getSavedIntent()).create().handleIntent();
        // it reads on a thread of its own, which ends by posting the goal notification
        for (int i = 0; i < 200 && shadowOf(notifications()).size() == 0; i++) {
            Thread.sleep(50);
        }

        assertEquals(1, shadowOf(notifications()).size());
        assertEquals(4000, ProfileData.getInstance(app).getDayEntry(LocalDate.now().minusDays(2)).count);
        assertEquals(firstSync + TimeUnit.MINUTES.toMillis(35), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void onlyAFailureWithoutAResolutionReachesTheCallback() {
        FitActivityConnectionFailedCallback failure = new FitActivityConnectionFailedCallback(null, null, new FitCallback() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnectionFailed() {
                failed++;
            }
        });
        failure.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        failure.onConnectionFailed(new ConnectionResult(5000));
        failure.onConnectionFailed(new ConnectionResult(7));
        assertEquals(1, failed);
    }
}
