/*
 * Decides on and posts the daily step notifications, and schedules the sync alarm.
 * checkNotifications reads today's entry, the goal and the streak from ProfileData, then picks at
 * most one kind: goal reached, or an end-of-day reminder during the evening window. Both kinds go
 * through showNotification, which checks the persisted on/off flag and a last-shown date kept per
 * kind in SharedPreferences, so each kind appears at most once a day. The message text rotates
 * among six string resources, chosen by the step count modulo six. scheduleSync sets a one-shot
 * alarm that starts AlarmIntentService 35 minutes later.
 */
package com.valvalia.movesum.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valvalia.movesum.R;
import com.valvalia.movesum.data.FoodLogEntry;
import com.valvalia.movesum.main.MovesumApp;
import com.valvalia.movesum.main.StartActivity;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.receiver.AlarmIntentService;
import com.valvalia.movesum.util.AppUtils;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Centralized notification logic
 */
public class NotificationScheduler {
  private static final String PREFS_NAME = "prefs_notifications";

  private static final String KEY_NOTIFICATION_ACTIVE = "key_notification_active";
  /**
   * Each date key holds the last day that kind was posted, written with AppUtils' date formatter
   * and parsed back with the same formatter.
   */
  private static final String KEY_EOD_NOTIFICATION_DATE = "key_eod_notification_date";
  private static final String KEY_REACHED_NOTIFICATION_DATE = "key_reached_notification_date";

  /**
   * The reminder window begins at hour 17 and spans HOUR_BUFFER hours, so hours 17, 18 and 19
   * qualify and 20 does not.
   */
  private static final int END_OF_DAY_HOUR = 17;
  private static final int HOUR_BUFFER = 3;

  /**
   * Created on the first getInstance call; the context passed then fixes the preferences, and
   * contexts passed later are ignored.
   */
  private static NotificationScheduler instance;

  private boolean active;
  private Context context;
  private SharedPreferences preferences;

  public static synchronized NotificationScheduler getInstance(Context context) {
    if (instance == null) {
      instance = new NotificationScheduler(context);
    }

    return instance;
  }

  /**
   * Stores the application context, which notifyEndOfDay casts to MovesumApp, then loads the flag
   * from preferences.
   */
  public NotificationScheduler(Context context) {
    this.context = context.getApplicationContext();
    preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    loadActive();
  }

  private void loadActive() {
    // Defaults to true, so notifications stay on until setActive(false) is stored.
    active = preferences.getBoolean(KEY_NOTIFICATION_ACTIVE, true);
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;

    preferences.edit().putBoolean(KEY_NOTIFICATION_ACTIVE, this.active).apply();
  }

  public void checkNotifications() {
    ProfileData profileData = ProfileData.getInstance(context);
    FoodLogEntry dayMovement = profileData.getDayEntry(LocalDate.now());
    int goal = profileData.getGoalSteps();
    int streakDays = profileData.getStreakDays();
    int hour = LocalTime.now().getHourOfDay();

    // Goal reached wins even inside the evening window: 8000 of 10000 steps at 18:30 sends a
    // reminder, while 10000 at 18:30 sends the goal message.
    if (dayMovement.count >= goal) {
      notifyGoalReached(dayMovement.count, goal, streakDays);
    } else if (hour >= END_OF_DAY_HOUR && hour < END_OF_DAY_HOUR + HOUR_BUFFER) {
      notifyEndOfDay(dayMovement.count, goal);
    }
  }

  private void notifyEndOfDay(int count, int goal) {
    int startedScreens = ((MovesumApp) context).getCounter();

    // When MovesumApp's counter is non-zero, nothing is posted and today's reminder slot stays
    // free for a later check.
    if (startedScreens == 0) {
      String title = context.getResources().getString(R.string.take_a_walk_notification_title);
      String message = buildReminderMessage(count, goal);

      showNotification(KEY_EOD_NOTIFICATION_DATE, title, message);
    }
  }

  private void notifyGoalReached(int steps, int goal, int streakDays) {
    String title = context.getResources().getString(R.string.goal_steps_reached);
    String message = buildGoalMetMessage(steps, goal, streakDays);

    showNotification(KEY_REACHED_NOTIFICATION_DATE, title, message);
  }

  private void showNotification(String dateKey, String title, String message) {
    String lastNotificationDate = preferences.getString(dateKey, null);

    // only when active and not already shown today
    if (active && (TextUtils.isEmpty(lastNotificationDate)
        || !LocalDate.now().equals(LocalDate.parse(lastNotificationDate, AppUtils.getDateFormatter())))) {

      Intent intent = new Intent(context, StartActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      PendingIntent pendingIntent =
          PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      // A null or empty message posts nothing and records no date. A negative count gives a
      // negative remainder, so the builders fall to default and return null.
      if (!TextUtils.isEmpty(message)) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notification_icon)
            .setContentTitle(title)
            .setContentIntent(pendingIntent)
            .setContentText(message)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
            .setChannelId("1");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both kinds use id 1, so a goal notification replaces a reminder that is still showing
        // instead of stacking beside it.
        manager.notify(1, notification.build());

        // Recorded only after posting, which marks this kind as done for today.
        preferences.edit().putString(dateKey, LocalDate.now().toString(AppUtils.getDateFormatter())).apply();
      }
    }
  }

  private String buildReminderMessage(int steps, int goal) {
    final String reminderMessage;

    // Variant chosen by steps modulo 6: for example, 4321 % 6 = 1 picks reminder 2 with the
    // current count, while remainders 0, 2, 4 and 5 pass the steps still needed.
    switch (steps % 6) {
      case 0 :
        reminderMessage = String.format(
            context.getString(R.string.notification_reminder_1), formatSteps(goal - steps));
        break;
      case 1 :
        reminderMessage = String.format(context.getString(R.string.notification_reminder_2), formatSteps(steps));
        break;
      case 2 :
        reminderMessage = String.format(
            context.getString(R.string.notification_reminder_3), formatSteps(goal - steps));
        break;
      case 3 :
        reminderMessage = String.format(context.getString(R.string.notification_reminder_4), formatSteps(steps));
        break;
      case 4 :
        reminderMessage = String.format(
            context.getString(R.string.notification_reminder_5), formatSteps(goal - steps));
        break;
      case 5 :
        reminderMessage = String.format(
            context.getString(R.string.notification_reminder_6), formatSteps(goal - steps));
        break;
      default :
        reminderMessage = null;
        break;
    }

    return reminderMessage;
  }

  private String buildGoalMetMessage(int steps, int goal, int streakDays) {
    final String goalMetMessage;

    // Same rotation: 10002 % 6 = 0 picks variant 1 with the goal and streak; variants 3 and 5 take
    // only the streak.
    switch (steps % 6) {
      case 0 :
        goalMetMessage =
            String.format(context.getString(R.string.notification_goal_met_1), formatSteps(goal), streakDays);
        break;
      case 1 :
        goalMetMessage =
            String.format(context.getString(R.string.notification_goal_met_2), formatSteps(steps), streakDays);
        break;
      case 2 :
        goalMetMessage = String.format(context.getString(R.string.notification_goal_met_3), streakDays);
        break;
      case 3 :
        goalMetMessage =
            String.format(context.getString(R.string.notification_goal_met_4), formatSteps(goal));
        break;
      case 4 :
        goalMetMessage = String.format(context.getString(R.string.notification_goal_met_5), streakDays);
        break;
      case 5 :
        goalMetMessage =
            String.format(context.getString(R.string.notification_goal_met_6), formatSteps(steps));
        break;
      default :
        goalMetMessage = null;
        break;
    }

    return goalMetMessage;
  }

  private String formatSteps(int steps) {
    String stepsString = String.valueOf(steps);

    // Counts of five digits or more get a space before the last three digits, for example 12345
    // becomes "12 345".
    if (steps >= 10000) {
      // Only one space is inserted, so 1234567 becomes "1234 567".
      stepsString = String.format("%s %s", stepsString.substring(0, stepsString.length() - 3), stepsString.substring(stepsString.length() - 3));
    }

    return stepsString;
  }

  public void scheduleSync() {
    scheduleAlarm();
  }

  private void scheduleAlarm() {
    Intent intent = new Intent(context, AlarmIntentService.class);
    intent.setAction("com.valvalia.movesum.SYNC_ACTION");
    // Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so
    // AlarmManager.set replaces any pending sync alarm rather than adding one.
    PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // RTC uses wall-clock time and does not wake a sleeping device, so the alarm can fire later
    // than 35 minutes.
    long triggerAtMillis = LocalDateTime.now().plusMinutes(35).toDate().getTime();

    alarmManager.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);
  }
}
