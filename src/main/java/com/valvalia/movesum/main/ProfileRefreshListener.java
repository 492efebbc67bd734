/*
 * On each broadcast, refreshes MainActivity from ProfileData's recent days (today's count in the
 * steps text, the whole list in the progress view), then lets PromptManager show its first
 * eligible prompt.
 */
package com.valvalia.movesum.main;

import com.valvalia.movesum.data.FoodLogEntry;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.prompts.PromptManager;
import com.valvalia.movesum.receiver.SimpleReceiver;

import java.util.List;

class ProfileRefreshListener extends SimpleReceiver {
  final MainActivity activity;

  ProfileRefreshListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public void onReceived() {
    final List<FoodLogEntry> days = ProfileData.getInstance(activity).getRecentDays();
    // Takes the last element as today's entry, so the list must not be empty.
    FoodLogEntry todaysEntry = days.get(days.size() - 1);

    activity.mTextViewTodaysSteps.setText(String.valueOf(todaysEntry.count));
    activity.mViewGroupProgress.setDailyMovements(days);

    PromptManager.getInstance().showFirstEligible(activity);
  }
}
