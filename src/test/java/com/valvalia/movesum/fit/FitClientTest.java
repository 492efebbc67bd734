package com.valvalia.movesum.fit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.fitness.Fitness;
import com.valvalia.movesum.profile.ProfileData;

import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FitClientTest {
    private int connected;
    private int failed;
    private int updates;
    private final FitCallback callback = new FitCallback() {
        @Override
        public void onConnected() {
            connected++;
        }

        @Override
        public void onConnectionFailed() {
            failed++;
        }
    };

    private int stepsOn(LocalDate date) {
        return ProfileData.getInstance(RuntimeEnvironment.getApplication()).getDayEntry(date).count;
    }

    @Test
    public void theSyncStoresEachDaysStepsFromFitAndTellsTheScreens() {
        Context app = RuntimeEnvironment.getApplication();
        Intent sync = new Intent(app, FitIntentService.class);
        FitClient.getInstance(app).connect(callback);
        // Fit's history outlives a test, so the days are compared with a first sync
        Robolectric.buildIntentService(FitIntentService.class, sync).create().handleIntent();
        LocalDate today = LocalDate.now();
        int todayBefore = stepsOn(today);
        int twoDaysAgoBefore = stepsOn(today.minusDays(2));
        long midnight = today.toDateTimeAtStartOfDay().getMillis();
        Fitness.i.recordSteps(midnight + TimeUnit.HOURS.toMillis(9), 1200);
        Fitness.i.recordSteps(midnight + TimeUnit.HOURS.toMillis(10), 800);
        Fitness.i.recordSteps(today.minusDays(2).toDateTimeAtStartOfDay().getMillis() + 1, 4000);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates++;
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("com.valvalia.movesum.STEPS_UPDATED"));

        Robolectric.buildIntentService(FitIntentService.class, sync).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);

        assertEquals(todayBefore + 2000, stepsOn(today));
        assertEquals(twoDaysAgoBefore + 4000, stepsOn(today.minusDays(2)));
        assertEquals(1, connected);
        assertEquals(1, updates);
    }

    @Test
    public void onlyAFailureWithoutAResolutionReachesTheCallback() {
        FitActivityConnectionFailedCallback failure = new FitActivityConnectionFailedCallback(null, null, callback);
        failure.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        failure.onConnectionFailed(new ConnectionResult(5000));
        failure.onConnectionFailed(new ConnectionResult(7));
        assertEquals(1, failed);
    }
}
