/*
 * Reads the last week of steps from Google Fit on the service's worker thread. startFitService
 * connects first when needed, passing a callback that starts this service once connected; if
 * already connected, it starts the service at once. The service reads only when the shared client
 * is connected.
 */
package com.valvalia.movesum.fit;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class FitIntentService extends IntentService {

    public FitIntentService() {
        super("FitIntentService");
    }

    public static void startFitService(Activity activity) {
        FitClient client = FitClient.getInstance(activity);
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        if (!client.isConnected()) {
            client.connectWithResolution(activity, new ActivityFitCallback(activityRef));
        } else {
            activity.startService(new Intent(activity, FitIntentService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Not sticky, so after killing the service the system recreates it only if intents remain
        // to deliver.
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored here as well.
        if (intent==null){
            return;
        }

        FitClient client = FitClient.getInstance(getApplicationContext());
        if (client.isConnected()) {
            client.readStepsLastWeek();
        }
    }
}
