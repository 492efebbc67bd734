/*
 * Runs the app's screens on the main looper, as the launcher would reach them. The start screen
 * picks tour, hello or main from stored flags, and the tour and hello screens set those flags.
 * Main shows synced steps as food circles, with a day graph and a goal panel, and food opens a
 * detail screen. Helpers move the looper's clock on, click with a pause after each press, read
 * texts and take the next started activity, so each test checks what the screens start, in order.
 */
package com.valvalia.movesum.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvalia.movesum.AppTestBase;
import com.valvalia.movesum.R;
import com.valvalia.movesum.data.FoodItem;
import com.valvalia.movesum.data.FoodLogEntry;
import com.valvalia.movesum.data.FoodRepository;
import com.valvalia.movesum.detail.DetailActivity;
import com.valvalia.movesum.onboarding.HelloActivity;
import com.valvalia.movesum.onboarding.TourActivity;
import com.valvalia.movesum.profile.ProfileData;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The way from the launcher to the main screen and the food detail, through the app as its
 * manifest starts it (MovesumApp).
 */
public class LaunchToMainTest extends AppTestBase {

    private static void wait(int millis) {
        // Moves the main looper's clock forward and runs every task due by then, so delayed posts
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
            // Each press is followed by 300 ms, so what it posted has run before the next press.
            wait(300);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String nextActivity() {
        // Takes the oldest recorded start off the list, so repeated calls see successive starts;
        // it throws if nothing was started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Main, after the step sync it starts has run. */
    private MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStepSync();
        wait(1000);
        return main;
    }

    private String launch() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // 850 ms covers the start screen's delay before it opens the next screen and finishes.
        wait(850);
        assertTrue(start.isFinishing());
        return nextActivity();
    }

    @Test
    public void theStartOpensTheTourThenHelloThenMainButNothingWhenLeftFirst() {
        // A start screen left before its delay ends opens nothing.
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop();
        wait(850);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(TourActivity.class.getName(), launch());
        // Each stored flag moves the start screen one stage on: tour, then hello, then main.
        app.getSharedPreferences("prefs_tour", 0).edit().putBoolean("key_onboarding_seen", true).commit();
        assertEquals(HelloActivity.class.getName(), launch());
        app.getSharedPreferences("prefs_hello", 0).edit().putBoolean("key_hello_seen", true).commit();
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void theTourPagesOnWithItsIndicatorsAndDoneRecordsItAndOpensHello() {
        Activity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        int[] indicators = {R.id.imageview_progress_1, R.id.imageview_progress_2, R.id.imageview_progress_3,
                R.id.imageview_progress_4, R.id.imageview_progress_5};
        for (int page = 0; page < 5; page++) {
            assertEquals(page, ((ViewPager) tour.findViewById(R.id.viewpager)).getCurrentItem());
            for (int i = 0; i < 5; i++) {
                assertEquals(i == page, tour.findViewById(indicators[i]).isSelected());
            }
            assertEquals(page < 4, tour.findViewById(R.id.imagebutton_next).getVisibility() == View.VISIBLE);
            assertEquals(page == 4, tour.findViewById(R.id.textview_done).getVisibility() == View.VISIBLE);
            // The last page has no next button, so it is clicked zero times there.
            click(tour, R.id.imagebutton_next, page < 4 ? 1 : 0);
        }
        // Paging alone does not record the tour; only done does.
        assertFalse(TourActivity.isTourSeen(app));
        click(tour, R.id.textview_done, 1);
        assertTrue(TourActivity.isTourSeen(app));
        assertTrue(tour.isFinishing());
        assertEquals(HelloActivity.class.getName(), nextActivity());
    }

    @Test
    public void helloSendsToPlayWithoutFitAndOnceConnectedRecordsItAndOpensMain() {
        ActivityController<HelloActivity> controller = Robolectric.buildActivity(HelloActivity.class).setup();
        HelloActivity hello = controller.get();
        assertEquals("Install Google Fit", text(hello.getWindow().getDecorView(), R.id.button_connect));
        click(hello, R.id.button_connect, 1);
        assertEquals("market://details?id=com.google.android.apps.fitness", shadowOf(app).getNextStartedActivity().getDataString());

        installFit();
        // The label changes only once the screen comes back, so it checks for Fit again when it
        // resumes.
        controller.pause().resume();
        assertEquals("Connect to Google Fit", text(hello.getWindow().getDecorView(), R.id.button_connect));
        assertFalse(HelloActivity.isHelloSeen(app));
        click(hello, R.id.button_connect, 1);
        assertTrue(HelloActivity.isHelloSeen(app));
        assertTrue(hello.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    private static boolean touchDay(MainActivity main, int action, int column) {
        View graph = main.findViewById(R.id.viewgroup_progress);
        // The press lands in the middle of the given column of seven, at a fourteenth of the width
        // for column 0, 10 pixels down.
        boolean taken = graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, graph.getWidth() * (column + 0.5f) / 7, 10, 0));
        // A zero wait still runs what the touch posted.
        wait(0);
        return taken;
    }

    /** One of the circles the pager holds (the shown page and its neighbours). */
    private static FoodCircleFragment aCircle(MainActivity main) {
        // Returns the first circle fragment found, or null; which food it shows depends on the
        // pager, so the checks compare against that fragment's own food.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FoodCircleFragment) {
                return (FoodCircleFragment) fragment;
            }
        }
        return null;
    }

    /** The circle shows about how many pieces of its food the given step calories burn. */
    private static void assertCircle(MainActivity main, String steps, double calories) {
        assertEquals(steps, text(main.getWindow().getDecorView(), R.id.textview_steps_value));
        FoodCircleFragment circle = aCircle(main);
        assertEquals(Math.round(calories) + " kcal", circle.mTextViewCalories.getText().toString());
        double pieces = Double.parseDouble(circle.mTextViewTitle.getText().toString().split(" ")[0]);
        // The tolerance of 0.5 allows for the shown count being rounded down to halves.
        assertEquals(calories / circle.food.getCalories(), pieces, 0.5);
    }

    @Test
    public void mainSyncsTheWeekFromFitAndShowsTodaysStepsAsFoodCirclesAndAPressedDaysWhileHeld() {
        walked(1, 6000);
        walked(0, 3400);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the sync, the screen shows zero steps.
        assertEquals("0", text(main.getWindow().getDecorView(), R.id.textview_steps_value));
        runStepSync();
        wait(1000);
        // 3400 steps of a 75 kg walker burn 159.3 kcal (AppUtils.stepsToCalories)
        assertCircle(main, "3400", 159.28);
        // the graph's days are yesterday and today; a column without a day takes no press
        assertTrue(touchDay(main, MotionEvent.ACTION_DOWN, 0));
        // Holding yesterday's column shows its 6000 steps; calories scale with steps, 6000 ×
        // 159.28 / 3400 = 281.08.
        assertCircle(main, "6000", 281.08);
        touchDay(main, MotionEvent.ACTION_UP, 0);
        assertCircle(main, "3400", 159.28);
        assertFalse(touchDay(main, MotionEvent.ACTION_DOWN, 6));

        // While the pack is locked: the lock icon, and an unlock page after the foods
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_unlock).getVisibility());
        CirclePagerAdapter pages = (CirclePagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
        // The item just past the last food is the unlock page.
        assertTrue(pages.getItem(FoodRepository.getInstance(app).getFoods().size()) instanceof UnlockCircleFragment);
    }

    @Test
    public void circleNumbersShowTenthsBelowAHalfThenWholeOrHalfPiecesRoundedDown() {
        MainActivity main = openMain();
        FoodCircleFragment circle = aCircle(main);
        main.selectedDayEntry = new FoodLogEntry();
        // A German default locale would write a decimal comma, so the expected dots show that the
        // count is formatted apart from the default locale.
        Locale.setDefault(Locale.GERMANY);
        // For example 0.34 shows as 0.3 in tenths below a half, 0.7 rounds down to 0.5, and 2.7 to
        // 2.5.
        double[] pieces = {0.05, 0.34, 0.7, 2.4, 2.7};
        String[] shown = {"0", "0.3", "0.5", "2", "2.5"};
        for (int i = 0; i < pieces.length; i++) {
            // Setting the calories to a multiple of the food's own makes the circle show that many
            // pieces.
            main.selectedDayEntry.calories = (float) (circle.food.getCalories() * pieces[i]);
            circle.updateViews();
            assertEquals(shown[i], circle.mTextViewTitle.getText().toString().split(" ")[0]);
        }
    }

    @Test
    public void theGoalStaysWithin500And50000AndSaveStoresItAndRedrawsTheGraph() {
        walked(1, 6000);
        walked(0, 3400);
        MainActivity main = openMain();
        ScrollView panel = main.findViewById(R.id.root);
        // a fling up opens the panel, one down closes it
        panel.fling(1000);
        wait(300);
        assertTrue(panel.getScrollY() > 0);
        panel.fling(-1000);
        wait(300);
        assertEquals(0, panel.getScrollY());
        click(main, R.id.imagebutton_arrow, 1);
        assertTrue(panel.getScrollY() > 0);
        click(main, R.id.imagebutton_minus, 10);
        // Ten presses down from 5000 end at the floor of 500, and a hundred up end at the ceiling
        // of 50000.
        assertEquals("500", text(panel, R.id.textview_goal_steps));
        click(main, R.id.imagebutton_plus, 100);
        assertEquals("50000", text(panel, R.id.textview_goal_steps));
        // The buttons change only the shown goal; the stored goal stays 5000 until it is set.
        assertEquals(5000, ProfileData.getInstance(app).getGoalSteps());

        click(main, R.id.button_set_goal, 1);
        assertEquals(0, panel.getScrollY());
        assertEquals(50000, ProfileData.getInstance(app).getGoalSteps());
        // Yesterday's 6000 steps no longer make a streak: the graph's first day is today
        touchDay(main, MotionEvent.ACTION_DOWN, 0);
        assertEquals("3400", text(panel, R.id.textview_steps_value));
    }

    @Test
    public void theDetailShowsAServingItsCaloriesInStepsAndItsNutrientsAndATapCloses() {
        FoodItem banana = null;
        for (FoodItem food : FoodRepository.getInstance(app).getFoods()) {
            // Keeps the last food with id 250, or null if no food has it.
            banana = food.getId() == 250 ? food : banana;
        }
        Activity detail = Robolectric.buildActivity(DetailActivity.class, DetailActivity.createIntent(app, banana, R.color.bg_blue)).setup().get();
        View root = detail.findViewById(R.id.root);
        assertEquals("banana", text(root, R.id.textview_food_title));
        assertEquals("1 banana (118 g)", text(root, R.id.textview_title));
        assertEquals("105 kcal = 2242 steps", text(root, R.id.textview_calories));
        // The three shares add up to 100%.
        assertEquals("93%", text(root.findViewById(R.id.nutrient_bar_carbs), R.id.textview_progress));
        assertEquals("3%", text(root.findViewById(R.id.nutrient_bar_fat), R.id.textview_progress));
        assertEquals("4%", text(root.findViewById(R.id.nutrient_bar_protein), R.id.textview_progress));
        root.performClick();
        assertTrue(detail.isFinishing());
    }
}
