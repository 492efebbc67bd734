/*
 * Application setup: onCreate installs crash reporting and release logging, records a start date
 * once, and registers two prompt rules. It then initializes the social and analytics SDKs. The
 * start date lives under one key in the prefs_install file, written by initInstallDate and read by
 * getStartDate. A counter guarded by the instance lock is also exposed.
 */
package com.valvalia.movesum.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.valvalia.movesum.analytics.AnalyticsTracker;
import com.valvalia.movesum.analytics.OmniataAnalytics;
import com.valvalia.movesum.prompts.FacebookInvitePrompt;
import com.valvalia.movesum.prompts.PromptManager;
import com.valvalia.movesum.prompts.StreakCelebrationPrompt;
import com.valvalia.movesum.util.AppUtils;
import com.normezo.sdk.NormeZo;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

import org.joda.time.LocalDate;

import timber.log.Timber;

public class MovesumApp extends Application {

    private int counter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so the rest of onCreate runs with crash reporting installed.
        Fabric.with(this, new Crashlytics());
        Timber.plant(new ReleaseLogTree());
        initInstallDate();
        PromptManager.getInstance()
                .addRule(new FacebookInvitePrompt())
                .addRule(new StreakCelebrationPrompt());

        FacebookSdk.sdkInitialize(getApplicationContext());
        NormeZo.init("YOUR_NORMEZO_APP_ID", "YOUR_NORMEZO_APP_KEY", new WeakReference<Context>(getApplicationContext()), "Movesum");

        AnalyticsTracker.getInstance().addImplementation(new OmniataAnalytics(getApplicationContext()));
    }

    private void initInstallDate() {
        SharedPreferences prefs = getSharedPreferences("prefs_install", Context.MODE_PRIVATE);
        String installDate = prefs.getString("key_start_date", null);
        // TextUtils.isEmpty covers both a missing key and an empty string, so an existing date is
        // never overwritten.
        if (TextUtils.isEmpty(installDate)) {
            // Stores the date four days before today, formatted with the same AppUtils formatter
            // that getStartDate parses with.
            String dateString = LocalDate.now().minusDays(4).toString(AppUtils.getDateFormatter());
            prefs.edit().putString("key_start_date", dateString).apply();
        }
    }

    public LocalDate getStartDate() {
        SharedPreferences prefs = getSharedPreferences("prefs_install", Context.MODE_PRIVATE);
        String installDate = prefs.getString("key_start_date", null);
        // Relies on initInstallDate having run in onCreate to write the value.
        return LocalDate.parse(installDate, AppUtils.getDateFormatter());
    }

    public synchronized int getCounter() {
        return counter;
    }

    /**
     * Increment and decrement return the new value; there is no bound, so the count can go below
     * zero.
     */
    public synchronized int incrementCounter() {
        return ++counter;
    }

    public synchronized int decrementCounter() {
        return --counter;
    }
}
