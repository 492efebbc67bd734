/*
 * log writes to Logcat, where Crashlytics' core log keeps messages for the next crash report
 * instead.
 */
package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics, Fabric's crash reporting service: it only logs what it is given.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Crashlytics instance = new Crashlytics();

    /**
     * The reporting core, reached as getInstance().core.
     */
    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }

    public static class Core {
        public void logException(Throwable throwable) {
            Crashlytics.logException(throwable);
        }

        public void log(String message) {
            Log.i(TAG, message);
        }
    }
}
