/*
 * Checks when NotificationScheduler posts the evening walk reminder and the step-goal
 * notification. The first test goes through the main screen, the Fit sync service and the settings
 * checkbox, and the second calls checkNotifications directly at fixed clock times. title() reads
 * the first posted notification, so the checks that use it expect one to be showing.
 */
package com.valvalia.movesum.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.valvalia.movesum.AppTestBase;
import com.valvalia.movesum.R;
import com.valvalia.movesum.fit.FitIntentService;
import com.valvalia.movesum.main.MainActivity;
import com.valvalia.movesum.main.StartActivity;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.settings.SettingsActivity;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationSchedulerTest extends AppTestBase {
    private final LocalDate today = LocalDate.now();

    /** The sync the main screen started, run again (as its alarm would) */
    private void sync() {
        // handleIntent runs the service's work on the test thread, so what it posted can be
        // asserted on the next line.
        Robolectric.buildIntentService(FitIntentService.class, new Intent(app, FitIntentService.class)).create().handleIntent();
    }

    private String title() {
        return shadowOf(notifications()).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void theEveningReminderWaitsForTheScreensToCloseAndTheSettingsCheckboxTurnsThemOff() {
        at(18, 0);
        walked(0, 1200);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        sync();
        // While MainActivity is in the foreground the sync posts nothing; after pause and stop the
        // same sync posts the reminder, whose tap opens StartActivity.
        assertEquals(0, shadowOf(notifications()).size());

        main.pause().stop();
        sync();
        assertEquals("Time for a walk", title());
        Notification reminder = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(StartActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        notifications().cancelAll();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        // The first click turns smart notifications off, so 5000 steps post nothing; the second
        // turns them back on and the next sync posts the goal notification.
        settings.findPreference("checkbox_smart_notification").performClick();
        walked(0, 5000);
        sync();
        assertEquals(0, shadowOf(notifications()).size());
        settings.findPreference("checkbox_smart_notification").performClick();
        sync();
        assertEquals("Step goal reached", title());
    }

    /** Cancels what was shown, checks on the given day and time, and says how many were posted */
    private int postedAt(int day, int hour, int minute) {
        notifications().cancelAll();
        // Fixes Joda-Time's clock, so postedAt(1, 19, 59) runs as if it were 19:59 tomorrow; the
        // clock stays fixed after the call returns.
        DateTimeUtils.setCurrentMillisFixed(today.plusDays(day).toDateTimeAtStartOfDay().withTime(hour, minute, 0, 0).getMillis());
        NotificationScheduler.getInstance(app).checkNotifications();
        return shadowOf(notifications()).size();
    }

    @Test
    public void theReminderComesFrom17To20AndEachKindOnceADay() {
        // Trace: no notification at 16:59 and one at 17:00; none again at 19:59 the same day, and
        // one at 19:59 the next day; on day 2 nothing at 20:00 until 5000 steps are saved, then
        // one, and none at 21:00.
        assertEquals(0, postedAt(0, 16, 59));
        assertEquals(1, postedAt(0, 17, 0));
        assertEquals(0, postedAt(0, 19, 59));
        assertEquals(1, postedAt(1, 19, 59));
        assertEquals(0, postedAt(2, 20, 0));
        ProfileData.getInstance(app).setStepsForDate(today.plusDays(2), 5000);
        assertEquals(1, postedAt(2, 20, 0));
        assertEquals(0, postedAt(2, 21, 0));
    }
}
