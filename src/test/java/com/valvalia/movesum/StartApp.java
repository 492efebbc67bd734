/*
 * Drives the whole app from its launcher activity under Robolectric in one scripted walk. The walk
 * covers the tour, connection, main screen, goal panel, pager, food detail, pack purchase and
 * settings. At each step it prints the visible texts, new toasts and notifications, and saves a
 * PNG when native graphics are available. The Host runner picks native graphics by platform and
 * keeps a local NormeZoServer up for the whole run. Screens live in a stack of
 * ActivityControllers: follow() pushes the activity just started and back() pops the finished one.
 * Every tap, touch and drag advances the main looper in 16 ms frames that also draw the front
 * window, so time passes only when the script moves it.
 */
package com.valvalia.movesum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.android.vending.billing.PlayPurchaseActivity;
import com.google.android.gms.fitness.Fitness;
import com.normezo.server.NormeZoServer;
import com.omniata.android.sdk.Omniata;
import com.valvalia.movesum.main.StartActivity;
import com.valvalia.movesum.settings.SettingsActivity;
import com.valvalia.movesum.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import timber.log.Timber;

/**
 * The start: runs the app from the manifest's launcher activity with Robolectric as the host,
 * taps through it as a user would and prints what each screen shows (and, where Robolectric can
 * draw natively, saves a picture of it under target/start). Run with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(StartApp.Host.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a 720 x 1280 phone: the main screen draws its graph from 1184 px
public class StartApp {

    /**
     * The host: Robolectric, drawing natively where its native runtime is made for this machine
     * (Linux and Windows on x86_64, Mac), with the NormeZo server stand-in on 127.0.0.1.
     */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            // The graphics property must be set before the superclass constructor reads the
            // configuration. Doing it in a static helper passed to super() makes it happen first.
            super(nativeWherePossible(testClass));
        }

        private static Class<?> nativeWherePossible(Class<?> testClass) {
            String os = System.getProperty("os.name").toLowerCase(), arch = System.getProperty("os.arch");
            // The branch covers Mac (any arch) and x86_64 under either arch name, "amd64" or
            // "x86_64".
            if (os.startsWith("mac") || arch.equals("amd64") || arch.equals("x86_64")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            return testClass;
        }

        @Override
        public void run(RunNotifier notifier) {
            try {
                // One server serves the whole class: it starts before super.run and stops after
                // it. Checked exceptions are rethrown unchecked because run cannot declare them.
                NormeZoServer server = NormeZoServer.start(new File("src/test/resources/start-answers.json"), 0);
                System.setProperty("normezo.server", server.getUrl());
                System.out.println("NormeZo server stand-in at " + server.getUrl());
                super.run(notifier);
                System.out.println("The NormeZo server stand-in answered " + server.getRulesRequests().size() + " rules requests");
                server.stop();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The live activities, with the front one on top. wait(), show() and follow() always act on
     * the top one.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Numbers the saved pictures. Without native graphics it only ensures the note is printed
     * once.
     */
    private int shown;
    /**
     * The number of toasts already printed, so show() prints only new ones.
     */
    private int toasts;
    /**
     * Notifications already printed, so each one is printed once.
     */
    private final Set<Notification> notified = new HashSet<>();
    /**
     * One bitmap reused for every draw and rebuilt only when the window size changes.
     */
    private Bitmap picture;

    @Test
    public void start() throws Exception {
        // Play services as on a phone: Google Fit installed, Play's billing service there to bind
        AppTestBase.installFit();
        AppTestBase.installPlayStore();
        // The app was installed on this phone some days ago: the start date its first run stored,
        // written as MovesumApp.initInstallDate writes it, is six days back
        app.getSharedPreferences("prefs_install", Context.MODE_PRIVATE).edit()
                .putString("key_start_date", LocalDate.now().minusDays(6).toString(AppUtils.getDateFormatter())).commit();
        // Steps walked in the last seven days, as Google Fit has them (the goal is 5000 a day)
        LocalDate today = LocalDate.now();
        int[] steps = {6200, 5400, 7100, 5500, 8200, 6100, 5300};
        for (int i = 0; i < steps.length; i++) {
            // Day i of the seven is stamped at 10:00, which is 36,000,000 ms after midnight,
            // oldest first. So i = 0 is six days ago with 6200 steps, and i = 6 is today with
            // 5300.
            Fitness.HistoryApi.recordSteps(today.minusDays(steps.length - 1 - i).toDateTimeAtStartOfDay().getMillis() + 36000000L, steps[i]);
        }

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() carries the launcher activity through create, start and resume until it is
        // visible, as a launch does.
        screens.push(Robolectric.buildActivity(StartActivity.class, launcher).setup());
        wait(800);
        show("start");

        wait(200);
        // The start screen opened the tour, and four taps on next move it from page 1 to page 5.
        Activity tour = follow();
        for (int page = 1; page < 5; page++) {
            show("tour page " + page);
            tap(tour, R.id.imagebutton_next);
        }
        show("tour page 5");
        tap(tour, R.id.textview_done);

        Activity hello = follow();
        show("hello");
        tap(hello, R.id.button_connect);

        Activity main = follow();
        show("main, before its sync");
        // the invite the main screen opened at once, the app being started more than five days ago
        Activity invite = follow();
        show("facebook invite");
        tap(invite, R.id.button_connect);
        // back() pops the invite, resumes the main screen and runs the services that were started,
        // so the next screen shows main after its sync.
        back();
        show("main, synced");

        // The celebration was started during the sync, so it is the next activity to follow.
        Activity celebration = follow();
        show("streak celebration");
        tap(celebration, R.id.button_connect);
        // Prints the data of the intent the button started.
        System.out.println("   its button opened " + shadowOf(app).getNextStartedActivity().getData());
        back();

        View graph = main.findViewById(R.id.viewgroup_progress);
        // An x of 4.5/7 is the middle of the fifth of seven day columns. If the rightmost column
        // is today, that column is the day before yesterday.
        touch(graph, MotionEvent.ACTION_DOWN, 4.5f / 7, 0.5f);
        show("main, pressing the day before yesterday");
        touch(graph, MotionEvent.ACTION_UP, 4.5f / 7, 0.5f);
        show("main, released");

        tap(main, R.id.imagebutton_arrow);
        show("goal panel");
        // Two plus taps, one minus and one plus give a net of two steps up, after which the panel
        // is expected to show 6000.
        tap(main, R.id.imagebutton_plus);
        tap(main, R.id.imagebutton_plus);
        tap(main, R.id.imagebutton_minus);
        tap(main, R.id.imagebutton_plus);
        show("goal panel, 6000");
        tap(main, R.id.button_set_goal);
        show("main, goal 6000 saved");
        View screen = main.findViewById(R.id.root);
        // A slow 1000 ms drag up opens the panel. The quick 100 ms drag down, only six moves long,
        // works as a fling that closes it.
        drag(screen, 0.5f, 0.8f, 0.5f, 0.2f, 1000);
        show("goal panel, dragged open");
        drag(screen, 0.5f, 0.3f, 0.5f, 0.6f, 100);
        show("main, flung closed");

        View pager = main.findViewById(R.id.viewpager);
        // Swipes left until the unlock title is visible. The cap of 60 swipes stops the loop if
        // the page never appears.
        for (int swipes = 0; swipes < 60 && !texts(pager).contains(main.getString(R.string.unlock_title)); swipes++) {
            drag(pager, 0.8f, 0.5f, 0.2f, 0.5f, 100);
        }
        show("main, unlock page");
        // One swipe back, then a tap in the pager's centre opens a food detail.
        drag(pager, 0.2f, 0.5f, 0.8f, 0.5f, 100);
        tap(pager);

        Activity detail = follow();
        show("food detail");
        // onBackPressed finishes the detail, and back() then takes it off the stack.
        detail.onBackPressed();
        back();
        show("main");

        tap(main, R.id.imageview_unlock);
        Activity pack = follow();
        show("pack screen");
        tap(pack, R.id.button_unlock);
        // Play's purchase screen, started by the system from the buy intent; it answers at once
        shadowOf(pack).getLastIntentSenderRequest().send();
        Intent flow = shadowOf(app).getNextStartedActivity();
        Activity play = Robolectric.buildActivity(PlayPurchaseActivity.class, flow).setup().get();
        // Hands the purchase screen's result code and intent to the pack screen, as an activity
        // result.
        shadowOf(pack).receiveResult(flow, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
        wait(500);
        show("pack screen, purchase refused");
        pack.onBackPressed();
        back();

        tap(main, R.id.viewgroup_settings);
        SettingsActivity settings = (SettingsActivity) follow();
        show("settings");
        // The settings are a RecyclerView inside the preference fragment. Children 1 to 3 are used
        // in their laid-out order.
        RecyclerView cells = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_holder)).getListView();
        tap(cells.getChildAt(1));
        show("settings, smart notifications off");
        Timber.plant(new Timber.DebugTree()); // the app's log, as a debug build writes it
        tap(cells.getChildAt(2));
        System.out.println("== restore purchases: the app's log");
        // Only lines tagged SettingsActivity are printed.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("SettingsActivity")) {
            System.out.println("   " + line.msg);
        }
        tap(cells.getChildAt(3));
        show("disconnect dialog");
        // Confirming starts a new activity with FLAG_ACTIVITY_CLEAR_TASK, so follow() destroys the
        // whole stack before pushing it.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        follow();
        show("hello, in a new task");

        System.out.println("== the events the Omniata stand-in holds");
        for (String event : Omniata.getEvents()) {
            System.out.println("   " + event);
        }
    }

    /**
     * Lets the given time pass on the main thread, drawing the front screen a frame at a time as
     * a display would (pagers and scrolls move on as they are drawn).
     */
    private void wait(int millis) {
        // Advances in 16 ms frames. wait(1000) runs 63 frames, at times 0 to 992, for 1008 ms in
        // all.
        for (int time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Drawing each frame lets animations and scrolls move on as they would on a display.
            draw(screens.peek().get().getWindow().getDecorView());
        }
    }

    private void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    private void tap(View view) {
        // A press and release at the centre, then a full second for the click and the work it
        // posts.
        touch(view, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(view, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        wait(1000);
    }

    /**
     * Brings up the activity the front one started, as the system would: the new one comes to the
     * front, the old one stops, and goes if it finished (all go if the new one clears the task).
     */
    private Activity follow() throws Exception {
        // Takes the oldest activity intent not yet consumed, so each call must follow exactly one
        // start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // Follows the platform's order: the old activity pauses, the new one is set up and
        // resumed, then the old one stops.
        ActivityController<? extends Activity> old = screens.peek().pause();
        next.setup();
        old.stop();
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // Finished activities on top are destroyed. With clear-task every activity is destroyed,
        // so the new one stands alone.
        while (!screens.isEmpty() && (clearTask || screens.peek().get().isFinishing())) {
            screens.pop().destroy();
        }
        screens.push(next);
        wait(1000);
        return next.get();
    }

    /** The front activity has finished: it goes, and the one below comes back. */
    private void back() throws Exception {
        ActivityController<? extends Activity> gone = screens.pop().pause();
        // restart runs onRestart and onStart on the activity below, and resume brings it back to
        // the front.
        screens.peek().restart().resume();
        gone.stop().destroy();
        // Services the resumed screen or the gone one started are run now, as the system would run
        // them.
        runServices();
    }

    /** Touches the screen at a point of the view (given as shares of its width and height). */
    private void touch(View view, int action, float x, float y) {
        // Converts to window coordinates. For example, a 100 px wide view at x 20 touched at share
        // 0.5 receives x 70.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Dispatched at the root, so parents along the way can intercept the event as they would
        // on a device.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x * view.getWidth(), at[1] + y * view.getHeight(), 0));
        wait(16);
    }

    /** Drags a finger across the view, from (x0, y0) to (x1, y1), in the given time. */
    private void drag(View view, float x0, float y0, float x1, float y1, int millis) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // One move per 16 ms frame. With millis at 100 that is 6 moves, the last at 96% of the
        // way, before the up at the end point.
        for (int i = 1; i <= millis / 16; i++) {
            float done = i * 16f / millis;
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * done, y0 + (y1 - y0) * done);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        wait(1000);
    }

    /** Runs the services the app started, as the system would. */
    private void runServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
            ComponentName service = intent.getComponent();
            // Only the app's own services are run, each as an IntentService on this thread. Others
            // are dropped from the queue.
            if (service != null && service.getPackageName().equals(app.getPackageName())) {
                Robolectric.buildIntentService(Class.forName(service.getClassName()).asSubclass(IntentService.class), intent)
                        .create().handleIntent();
            }
        }
        wait(1000);
    }

    /**
     * Prints which screen (or dialog over it) is in front and the texts it shows, new toasts and
     * notifications, and saves a picture of it.
     */
    private void show(String name) throws Exception {
        Activity activity = screens.peek().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is what is in front, so its window is read instead of the activity's.
        boolean overDialog = dialog != null && dialog.isShowing();
        View root = (overDialog ? dialog.getWindow() : activity.getWindow()).getDecorView();
        System.out.println("== " + name + ": " + (overDialog ? "a dialog over " : "") + activity.getClass().getSimpleName() + " in front");
        for (String text : texts(root)) {
            System.out.println("   " + text);
        }
        // The toast count only grows, so a higher count means a new toast. Only the latest one's
        // text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            // add returns false for a notification already printed.
            if (notified.add(posted)) {
                System.out.println("   notification: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / " + posted.extras.getString(Notification.EXTRA_TEXT));
            }
        }
        // Without native graphics a drawing gives no real picture. The first call prints the note,
        // and shown still counts up.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            if (shown++ == 0) System.out.println("   (no native graphics on this machine: no pictures)");
            return;
        }
        draw(root);
        // Pictures are numbered in order, and runs of non-word characters become dashes. So the
        // third picture, named tour page 1, is saved as target/start/03-tour-page-1.png.
        File file = new File(String.format("target/start/%02d-%s.png", ++shown, name.replaceAll("\\W+", "-")));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private Bitmap draw(View root) {
        // The bitmap is at least 1 x 1, because a window not yet laid out has size 0 and
        // createBitmap rejects zero.
        if (picture == null || picture.getWidth() != root.getWidth() || picture.getHeight() != root.getHeight()) {
            picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        }
        // The frame's time, which view animations go by
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        // Cleared first, because the reused bitmap still holds the previous frame.
        new Canvas(picture).drawColor(0, PorterDuff.Mode.CLEAR);
        root.draw(new Canvas(picture));
        return picture;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Skips views that are hidden or entirely off screen, along with all their children, so
        // only what a user could see is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Checkables print their checked state, such as the settings list's switches.
        if (view instanceof Checkable) {
            texts.add(((Checkable) view).isChecked() ? "[x] checked" : "[ ] not checked");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
