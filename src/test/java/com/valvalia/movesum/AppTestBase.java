package com.valvalia.movesum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryApi;
import com.valvalia.movesum.fit.FitClient;
import com.valvalia.movesum.notification.NotificationScheduler;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.util.AppUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests of the app's jobs run in the manifest's MovesumApp. The app keeps its singletons (and the
 * Fit stand-in its history) in statics, so each test starts them afresh on its own application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Field singleton : new Field[] { field(ProfileData.class, "instance"), field(NotificationScheduler.class, "instance"),
                field(FitClient.class, "instance"), field(LocalBroadcastManager.class, "mInstance") }) {
            singleton.set(null, null);
        }
        ((List<?>) field(HistoryApi.class, "recorded").get(Fitness.i)).clear();
    }

    @After
    public void realTime() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Joda's clock, which the app reads its dates and hours from, stands at today's given time. */
    protected static void at(int hour, int minute) {
        DateTimeUtils.setCurrentMillisFixed(LocalDate.now().toDateTimeAtCurrentTime().withTime(hour, minute, 0, 0).getMillis());
    }

    /** The app was first started so many days ago (before ProfileData reads it). */
    protected void startedDaysAgo(int days) {
        app.getSharedPreferences("prefs_install", Context.MODE_PRIVATE).edit()
                .putString("key_start_date", LocalDate.now().minusDays(days).toString(AppUtils.getDateFormatter())).commit();
    }

    /** Steps walked at noon so many days ago, as the phone's step counter gives them to Fit. */
    protected static void walked(int daysAgo, int steps) {
        Fitness.i.recordSteps(LocalDate.now().minusDays(daysAgo).toDateTimeAtStartOfDay().plusHours(12).getMillis(), steps);
    }

    /** The next service the app started that is of the given class. */
    protected Intent startedService(Class<?> service) {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    protected NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
