package com.valvalia.movesum.prompts;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.valvalia.movesum.R;
import com.valvalia.movesum.celebration.StreakCelebrationActivity;
import com.valvalia.movesum.main.BaseActivity;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.util.AppUtils;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Celebrates a streak of at least seven days, at most once in any seven-day period.
 */
public class StreakCelebrationPrompt extends PromptRule {
    @Override
    boolean shouldShow(@NonNull BaseActivity activity) {
        ProfileData data = ProfileData.getInstance(activity);
        // Requires both a streak of seven or more days and exactly seven recent days.
        boolean eligible = data.getStreakDays() >= 7 && data.getRecentDays().size() == 7;

        if (eligible) {
            SharedPreferences prefs = activity.getSharedPreferences("streak_celebration", Context.MODE_PRIVATE);
            String dateString = prefs.getString("celebration_shown", null);

            LocalDate shownDate = null;
            if (!AppUtils.isEmpty(dateString)) {
                // Saved and parsed with the same AppUtils formatter. Changing the format would
                // break reading dates saved earlier.
                shownDate = LocalDate.parse(dateString, AppUtils.getDateFormatter());
            }

            // Shown on day 0, eligible again from day 7, since daysBetween must reach 7.
            return shownDate == null || Days.daysBetween(shownDate, LocalDate.now()).getDays() >= 7;
        }

        return false;
    }

    @Override
    void show(@NonNull BaseActivity activity) {
        // Today's date is saved before launching, which starts the seven-day wait even if the
        // screen is never seen.
        activity.getSharedPreferences("streak_celebration", Context.MODE_PRIVATE)
                .edit()
                .putString("celebration_shown", LocalDate.now().toString(AppUtils.getDateFormatter()))
                .apply();

        activity.startActivity(StreakCelebrationActivity.createIntent(activity));
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
