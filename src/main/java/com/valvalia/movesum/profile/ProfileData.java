package com.valvalia.movesum.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valvalia.movesum.R;
import com.valvalia.movesum.data.FoodLogEntry;
import com.valvalia.movesum.main.MovesumApp;
import com.valvalia.movesum.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/***
 * This class will be used to manage the user settings such as steps per day goal
 * and the steps per day data.
 * It will be stored in shared preferences
 */
public class ProfileData {

    private static final String KEY_PROFILE = "key_profile";
    private static ProfileData instance = null;
    private Context context;
    private SharedPreferences prefs;
    private LocalDate startDate;
    private Data data;

    private ProfileData(Context context) {
        // Keeps the application context rather than the caller's, because the singleton outlives
        // any single screen.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("key_profile_prefs", Context.MODE_PRIVATE);
        // The application context must be a MovesumApp, or this cast throws. Days before the start
        // date are never counted.
        startDate = ((MovesumApp) this.context).getStartDate();
        loadData();
    }

    public static synchronized ProfileData getInstance(Context context) {
        if (null == instance) {
            instance = new ProfileData(context);
        }
        return instance;
    }

    /***
     * Set the number of steps walked for a specific date.
     * @param date          The date the steps were grabbed from
     * @param steps         The number of steps walked for that date
     */
    public void setStepsForDate(LocalDate date, int steps) {
        // Steps are keyed by the date's formatted string, and a later call for the same date
        // replaces the earlier value.
        data.dateStepsMap.put(date.toString(AppUtils.getDateFormatter()), steps);
        saveData();
    }

    /***
     * Set the daily step goal
     * @param steps         The number of steps to reach each day
     */
    public void setGoalSteps(int steps) {
        data.goalSteps = steps;
        saveData();
    }

    public FoodLogEntry getDayEntry(LocalDate date) {
        final Integer storedSteps = data.dateStepsMap.get(date.toString(AppUtils.getDateFormatter()));

        // A date with no stored steps counts as 0 steps.
        int stepCount = storedSteps == null ? 0 : storedSteps;

        FoodLogEntry entry = new FoodLogEntry();
        entry.date = date;
        entry.name = getDayLabel(date);
        entry.count = stepCount;
        entry.calories = AppUtils.stepsToCalories(entry.count, data.weight);

        return entry;
    }

    /***
     * Returns the days of the current streak that fall in its latest seven-day round,
     * oldest first. Today is always included.
     */
    public List<FoodLogEntry> getRecentDays() {
        // Built newest first; it is reversed to oldest first at the end.
        List<FoodLogEntry> foodLogEntries = new ArrayList<>();
        LocalDate date = LocalDate.now();

        // add an entry for each day of the current streak
        while (date.isAfter(startDate) || date.isEqual(startDate)) {
            final String dateKey = date.toString(AppUtils.getDateFormatter());

            Integer stepsForDay = data.dateStepsMap.get(dateKey);
            if (null == stepsForDay) {
                stepsForDay = 0;
            }

            // Today is kept even below the goal, since the day is not over yet. Any earlier day
            // below the goal ends the walk back.
            if (stepsForDay >= getGoalSteps() || date.equals(LocalDate.now())) {
                FoodLogEntry entry = new FoodLogEntry();
                entry.date = date;
                entry.name = getDayLabel(date);
                entry.count = stepsForDay;
                entry.calories = AppUtils.stepsToCalories(entry.count, data.weight);
                foodLogEntries.add(entry);
            } else {
                break;
            }

            date = date.minusDays(1);
        }

        // Keeps only the newest days of the latest seven-day round. For example, 8 days gives
        // (8-1)%7+1 = 1, 10 gives 3 and 14 gives 7.
        int size = foodLogEntries.size();
        if (size >= 8) {
            // keep only the days of the latest seven-day round
            size--;
            size %= 7;
            size++;

            foodLogEntries = foodLogEntries.subList(0, size);
        }

        // The list is empty only when the start date is after today. A single zero-step entry for
        // today is returned then.
        if (foodLogEntries.size() == 0) {
            FoodLogEntry entry = new FoodLogEntry();
            entry.date = LocalDate.now();
            entry.name = getDayLabel(entry.date);
            entry.count = 0;
            entry.calories = AppUtils.stepsToCalories(entry.count, data.weight);
            foodLogEntries.add(entry);
        } else {
            Collections.reverse(foodLogEntries);
        }

        return foodLogEntries;
    }

    private String getDayLabel(LocalDate date) {
        final String dayLabel;
        // Today gets its own label; other dates are labelled by weekday.
        if (date.equals(LocalDate.now())) {
            dayLabel = context.getString(R.string.today_subtitle).toUpperCase();
        } else {
            switch (date.getDayOfWeek()) {
                case DateTimeConstants.MONDAY:
                    dayLabel = context.getString(R.string.monday_subtitle).toUpperCase();
                    break;
                case DateTimeConstants.TUESDAY:
                    dayLabel = context.getString(R.string.tuesday_subtitle).toUpperCase();
                    break;
                case DateTimeConstants.WEDNESDAY:
                    dayLabel = context.getString(R.string.wednesday_subtitle).toUpperCase();
                    break;
                case DateTimeConstants.THURSDAY:
                    dayLabel = context.getString(R.string.thursday_subtitle).toUpperCase();
                    break;
                case DateTimeConstants.FRIDAY:
                    dayLabel = context.getString(R.string.friday_subtitle).toUpperCase();
                    break;
                case DateTimeConstants.SATURDAY:
                    dayLabel = context.getString(R.string.saturday_subtitle).toUpperCase();
                    break;
                case DateTimeConstants.SUNDAY:
                    dayLabel = context.getString(R.string.sunday_subtitle).toUpperCase();
                    break;
                default:
                    dayLabel = "";
                    break;
            }
        }
        return dayLabel;
    }

    public float getWeight() {
        return data.weight;
    }

    public int getGoalSteps() {
        return data.goalSteps;
    }

    /***
     * A streak is how many days in a row the user has reached the daily goal
     */
    public int getStreakDays() {
        // Unlike getRecentDays, today must also reach the goal to count. For example, goal met
        // yesterday and the day before but not yet today gives 0.
        LocalDate date = LocalDate.now();
        int streakDays = 0;
        while (date.isAfter(startDate) || date.equals(startDate)) {
            // Keys are looked up with the literal pattern "yyyy-MM-dd".
            Integer stepsForDay = data.dateStepsMap.get(date.toString("yyyy-MM-dd"));
            if (null == stepsForDay || stepsForDay < data.goalSteps) {
                break;
            }

            date = date.minusDays(1);
            streakDays++;
        }
        return streakDays;
    }

    private void loadData() {
        final String jsonData = prefs.getString(KEY_PROFILE, null);
        // Defaults are applied only when nothing is stored. Stored JSON is used as loaded.
        if (AppUtils.isEmpty(jsonData)) {
            data = new Data();
            data.setDefaults();
        } else {
            data = new Gson().fromJson(jsonData, Data.class);
        }
    }

    private void saveData() {
        SharedPreferences.Editor editor = prefs.edit();
        // The whole profile, including every stored day, is written on each save.
        final String jsonData = new Gson().toJson(data);
        editor.putString(KEY_PROFILE, jsonData);
        editor.apply();
    }

    /***
     * This class is going to be used to save all data to the shared preferences as a json object
     */
    static class Data {
        /**
         * Serialised by field name, so renaming a field leaves values stored under the old name
         * unread.
         */
        float weight;
        float heightInCm;
        int goalSteps;
        HashMap<String, Integer> dateStepsMap;

        public void setDefaults() {
            dateStepsMap = new HashMap<>();
            goalSteps = 5000;
            heightInCm = 175;
            weight = 75;
        }
    }
}
