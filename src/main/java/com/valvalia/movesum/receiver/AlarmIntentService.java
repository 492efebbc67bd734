/*
 * For an intent whose action is the sync action, asks FitClient to connect with a
 * FitConnectionListener, which starts the weekly step read once connected, then calls
 * scheduleSync; intents with any other action are ignored.
 */
package com.valvalia.movesum.receiver;

import android.app.IntentService;
import android.content.Intent;

import com.valvalia.movesum.fit.FitClient;
import com.valvalia.movesum.notification.NotificationScheduler;

public class AlarmIntentService extends IntentService {

    public AlarmIntentService() {
        super("AlarmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.valvalia.movesum.SYNC_ACTION".equals(action)) {
            FitClient.getInstance(getApplicationContext()).connect(new FitConnectionListener(this));
            NotificationScheduler.getInstance(getApplicationContext()).scheduleSync();
        }
    }
}
