/*
 * Checks ProfileData's goal streak and its recent-days list against step totals saved with
 * setStepsForDate, where 5000 steps meets the goal and 4999 does not.
 */
package com.valvalia.movesum.profile;

import static org.junit.Assert.assertEquals;

import com.valvalia.movesum.AppTestBase;
import com.valvalia.movesum.data.FoodLogEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;

public class ProfileDataTest extends AppTestBase {
    private final LocalDate today = LocalDate.now();

    private static ProfileData metGoal(ProfileData data, int fromDaysAgo, int toDaysAgo) {
        for (int day = fromDaysAgo; day <= toDaysAgo; day++) {
            data.setStepsForDate(LocalDate.now().minusDays(day), 5000);
        }
        return data;
    }

    private static List<LocalDate> days(ProfileData data) {
        List<LocalDate> days = new ArrayList<>();
        for (FoodLogEntry entry : data.getRecentDays()) {
            days.add(entry.date);
        }
        return days;
    }

    @Test
    public void theStreakCountsGoalDaysBackFromTodayNoFurtherThanTheStartDate() {
        startedDaysAgo(3);
        ProfileData data = metGoal(ProfileData.getInstance(app), 1, 5);
        // Trace with a start 3 days ago: days 1 to 5 met but not today give 0. Adding today gives
        // 4, from today back to the start day but not days 4 and 5. Then 4999 steps two days ago
        // leaves today and yesterday, so 2.
        assertEquals(0, data.getStreakDays());
        metGoal(data, 0, 0);
        assertEquals(4, data.getStreakDays());
        data.setStepsForDate(today.minusDays(2), 4999);
        assertEquals(2, data.getStreakDays());
    }

    @Test
    public void theRecentDaysAreTheLatestRoundOfSevenOfTheStreakUpToToday() {
        startedDaysAgo(30);
        ProfileData data = metGoal(ProfileData.getInstance(app), 1, 6);
        data.setStepsForDate(today.minusDays(8), 5000);
        // Days 0 to 6 make a 7-day streak, listed oldest first, and the lone day 8 is cut off by
        // the unmet day 7. Meeting day 7 makes 8 days, and a new round starts at the eighth:
        // yesterday and today.
        assertEquals(Arrays.asList(today.minusDays(6), today.minusDays(5), today.minusDays(4), today.minusDays(3),
                today.minusDays(2), today.minusDays(1), today), days(data));
        metGoal(data, 7, 7);
        assertEquals(Arrays.asList(today.minusDays(1), today), days(data));
        metGoal(data, 9, 13);
        assertEquals(7, days(data).size());
    }
}
