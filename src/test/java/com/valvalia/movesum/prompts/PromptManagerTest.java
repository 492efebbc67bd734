/*
 * Checks the two prompts MainActivity can open: the Facebook invite after five days of use and the
 * streak celebration on a seven-day streak. They are tested one at a time through their screens,
 * and together through PromptManager.showFirstEligible. Screens started are read from the
 * application's shadow.
 */
package com.valvalia.movesum.prompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.valvalia.movesum.AppTestBase;
import com.valvalia.movesum.R;
import com.valvalia.movesum.celebration.StreakCelebrationActivity;
import com.valvalia.movesum.main.MainActivity;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.social.FacebookInviteActivity;
import com.valvalia.movesum.util.AppUtils;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PromptManagerTest extends AppTestBase {

    private Intent nextScreen() {
        // Removes the intent it returns, so null means no further screen was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Shows the celebration the main screen started, taps its button and says what it opened */
    private Intent celebrate(Intent prompt, String text) {
        // Built from the intent the main screen started; the expected description tells the first
        // celebration from a later one.
        Activity celebration = Robolectric.buildActivity(StreakCelebrationActivity.class, prompt).setup().get();
        assertEquals(text, ((TextView) celebration.findViewById(R.id.textview_description)).getText().toString());
        celebration.findViewById(R.id.button_connect).performClick();
        idle();
        assertTrue(celebration.isFinishing());
        return nextScreen();
    }

    @Test
    public void aSevenDayStreakSyncedFromFitShowsTheCelebrationWhoseButtonOpensLifesumOrItsLink() {
        startedDaysAgo(10);
        // Marks the invite as shown, so with ten days of use it does not take the main screen's
        // prompt.
        app.getSharedPreferences("facebook_invite", Context.MODE_PRIVATE).edit().putBoolean("shown_invite", true).commit();
        for (int day = 0; day < 7; day++) {
            walked(day, 5000);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the main screen starts nothing; the celebration appears only after runStepSync.
        assertNull(nextScreen());
        runStepSync();

        Intent prompt = nextScreen();
        assertEquals(StreakCelebrationActivity.class.getName(), prompt.getComponent().getClassName());
        // With no launch intent for that package, the button opens the link, which is read back as
        // the data string.
        assertEquals("https://app.adjust.com/11o95l", celebrate(prompt, app.getString(R.string.first_7_day_streak)).getDataString());
        ComponentName lifesum = new ComponentName("com.valvalia.shapeupclub", "com.valvalia.shapeupclub.Main");
        // An activity with a MAIN/LAUNCHER filter gives the package a launch intent, so the second
        // tap opens that activity instead of the link, under the later-streak text.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(lifesum);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(lifesum, launcher);
        assertEquals(lifesum, celebrate(prompt, app.getString(R.string.another_7_day_streak_2)).getComponent());
    }

    @Test
    public void afterFiveDaysTheMainScreenShowsTheFacebookInviteOnceWhichClosesWhenTapped() {
        startedDaysAgo(6);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent prompt = nextScreen();
        assertEquals(FacebookInviteActivity.class.getName(), prompt.getComponent().getClassName());

        Activity invite = Robolectric.buildActivity(FacebookInviteActivity.class, prompt).setup().get();
        invite.findViewById(R.id.button_connect).performClick();
        // Facebook 4.42 ended app invites: AppInviteDialog.canShow() is always false
        assertTrue(invite.isFinishing());
        // The tap starts nothing, and a second main screen starts nothing too, so the invite shows
        // only once.
        assertNull(nextScreen());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextScreen());
    }

    private void celebrationShownDaysAgo(int days) {
        // Writes the date in the format AppUtils.getDateFormatter gives.
        app.getSharedPreferences("streak_celebration", Context.MODE_PRIVATE).edit()
                .putString("celebration_shown", LocalDate.now().minusDays(days).toString(AppUtils.getDateFormatter())).commit();
    }

    @Test
    public void theInviteComesFirstAfterFiveDaysAndTheCelebrationOnASevenDayRoundOnceInSeven() {
        startedDaysAgo(10);
        for (int day = 0; day < 7; day++) {
            ProfileData.getInstance(app).setStepsForDate(LocalDate.now().minusDays(day), 5000);
        }
        // With use started 5 days ago and a celebration 6 days ago, neither prompt is due; the
        // start date also caps the streak at days 0 to 5.
        startedDaysAgo(5);
        celebrationShownDaysAgo(6);
        FacebookInviteActivity screen = Robolectric.buildActivity(FacebookInviteActivity.class).setup().get();
        StreakCelebrationPrompt celebration = new StreakCelebrationPrompt();
        assertFalse(new FacebookInvitePrompt().shouldShow(screen));
        assertFalse(celebration.shouldShow(screen));

        startedDaysAgo(6);
        celebrationShownDaysAgo(7);
        // At 6 days of use and a celebration 7 days ago both prompts are due. Each call opens one,
        // the invite before the celebration, and a third call finds none.
        assertTrue(PromptManager.getInstance().showFirstEligible(screen));
        assertEquals(FacebookInviteActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(PromptManager.getInstance().showFirstEligible(screen));
        assertEquals(StreakCelebrationActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(PromptManager.getInstance().showFirstEligible(screen));

        // an eighth day starts a new round of seven
        celebrationShownDaysAgo(7);
        ProfileData.getInstance(app).setStepsForDate(LocalDate.now().minusDays(7), 5000);
        assertFalse(celebration.shouldShow(screen));
    }
}
