/*
 * Keeps MainActivity's step display and selected day in step with a date picker. Selecting a date
 * loads that day's entry from ProfileData into selectedDayEntry and shows its count. Releasing
 * clears the selection and shows today's count. Both paths send a local REFRESH_FOODS broadcast so
 * food views can re-read the selection.
 */
package com.valvalia.movesum.main;

import android.content.Intent;

import com.valvalia.movesum.data.FoodLogEntry;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.util.AppUtils;
import com.valvalia.movesum.widget.DateSelectionListener;

import org.joda.time.LocalDate;

import timber.log.Timber;

class CalendarDateListener implements DateSelectionListener {
  final MainActivity activity;

  CalendarDateListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public void onDateSelected(LocalDate selectedDate) {
    Timber.d("Clicked: " + selectedDate.toString(AppUtils.getDateFormatter()));

    // The selected day's entry stays in selectedDayEntry until release sets it back to null.
    activity.selectedDayEntry = ProfileData.getInstance(activity).getDayEntry(selectedDate);
    activity.mTextViewTodaysSteps.setText(String.valueOf(activity.selectedDayEntry.count));

    // The REFRESH_FOODS intent goes out only after selectedDayEntry has been updated.
    android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.valvalia.movesum.REFRESH_FOODS"));
  }

  @Override public void onDateReleased() {
    Timber.d("Released");

    // Cleared before the broadcast, so its receivers see no selected day.
    activity.selectedDayEntry = null;
    android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.valvalia.movesum.REFRESH_FOODS"));

    // Today's entry is read fresh from ProfileData, because selectedDayEntry is null by this
    // point.
    final FoodLogEntry todaysEntry = ProfileData.getInstance(activity).getDayEntry(LocalDate.now());

    activity.mTextViewTodaysSteps.setText(String.valueOf(todaysEntry.count));
  }
}
