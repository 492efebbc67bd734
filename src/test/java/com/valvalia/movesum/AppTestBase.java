/*
 * Base for tests that run the manifest's application, which is loaded lazily so that each test's
 * @Before can clear static state before the app exists. freshApp clears the listed singletons, the
 * local broadcast manager, the recorded Fit steps, the Omniata events and flag, the pack product,
 * the Timber trees and the SDK, and only then fetches the application. After each test, realTime
 * puts Joda back on the system clock and stops the SDK threads. The helpers prepare what the app
 * reads when it starts and play the system's part for started services and the main looper.
 */
package com.valvalia.movesum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.PlayBillingService;
import com.google.android.gms.fitness.Fitness;
import com.normezo.sdk.SdkTestBase;
import com.omniata.android.sdk.Omniata;
import com.valvalia.movesum.analytics.AnalyticsTracker;
import com.valvalia.movesum.billing.ProductEnum;
import com.valvalia.movesum.data.FoodRepository;
import com.valvalia.movesum.fit.FitClient;
import com.valvalia.movesum.fit.FitIntentService;
import com.valvalia.movesum.notification.NotificationScheduler;
import com.valvalia.movesum.packs.PackManager;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.prompts.PromptManager;
import com.valvalia.movesum.util.AppUtils;

import java.util.List;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import timber.log.Timber;

/**
 * Tests of the app's jobs run in the manifest's MovesumApp. The app keeps its singletons (the SDK
 * and the stand-ins theirs too) in statics, so each test clears them all before MovesumApp starts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTestBase {
    /**
     * Set only at the end of freshApp, after the statics are cleared.
     */
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        // Each listed class holds its singleton in a static field named instance, and any left set
        // would carry state into the next test.
        for (Class<?> singleton : new Class<?>[] { ProfileData.class, NotificationScheduler.class, FitClient.class, PackManager.class,
                FoodRepository.class, PromptManager.class, AnalyticsTracker.class }) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // The broadcast manager's mInstance would otherwise still be bound to an earlier
        // application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((List<?>) ReflectionHelpers.getField(Fitness.HistoryApi, "recorded")).clear();
        ((List<?>) ReflectionHelpers.getStaticField(Omniata.class, "events")).clear();
        ReflectionHelpers.setStaticField(Omniata.class, "initialized", false);
        ProductEnum.PACK.setGooglePlayProduct(null);
        // Trees planted by one test would otherwise keep logging in the next.
        Timber.uprootAll();
        SdkTestBase.resetSdk();
        // With lazy loading this call creates the application, so it must come after all the
        // clearing above.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void realTime() throws Exception {
        // Undoes at(), whose fixed clock would otherwise carry into later tests.
        DateTimeUtils.setCurrentMillisSystem();
        SdkTestBase.stopSdkThreads();
    }

    /** Joda's clock, which the app reads its dates and hours from, stands at today's given time. */
    protected static void at(int hour, int minute) {
        // For example, at(9, 30) fixes the clock at 09:30:00.000 today.
        DateTimeUtils.setCurrentMillisFixed(LocalDate.now().toDateTimeAtCurrentTime().withTime(hour, minute, 0, 0).getMillis());
    }

    /** The app was first started so many days ago (before ProfileData reads it). */
    protected void startedDaysAgo(int days) {
        // The date is written in the app's own format. commit writes synchronously, so the value
        // is stored before the app reads it.
        app.getSharedPreferences("prefs_install", Context.MODE_PRIVATE).edit()
                .putString("key_start_date", LocalDate.now().minusDays(days).toString(AppUtils.getDateFormatter())).commit();
    }

    /** Steps walked at noon so many days ago, as the phone's step counter gives them to Fit. */
    protected static void walked(int daysAgo, int steps) {
        // The sample is stamped at noon of the given day. For example, walked(1, 4000) records
        // 4000 steps at noon yesterday.
        Fitness.HistoryApi.recordSteps(LocalDate.now().minusDays(daysAgo).toDateTimeAtStartOfDay().plusHours(12).getMillis(), steps);
    }

    /** The Google Fit app is on the phone. */
    public static void installFit() {
        // Only the package name is set on the installed package.
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fit);
    }

    /** Installs the stand-in billing service as the Play Store's, as a host would. */
    public static PlayBillingService installPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        PlayBillingService play = Robolectric.setupService(PlayBillingService.class);
        // The component is registered with the billing bind action's filter, and binding to it
        // returns this service's binder.
        ComponentName store = new ComponentName("com.android.vending", PlayBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(store, play.onBind(null));
        // AsyncTasks now run inline on the calling thread, so their results are there without
        // idling a looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return play;
    }

    /** The next service the app started that is of the given class. */
    protected Intent startedService(Class<?> service) {
        // Intents for other services are taken off the queue and dropped while searching. Null
        // means none matched.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the step sync that a screen started (FitIntentService), as the system would. */
    protected void runStepSync() {
        // handleIntent runs the service's work on this thread, and idle() then lets the
        // main-thread work it posted finish.
        Robolectric.buildIntentService(FitIntentService.class, startedService(FitIntentService.class)).create().handleIntent();
        idle();
    }

    protected NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected static void idle() {
        // Runs all main-looper tasks that are due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
