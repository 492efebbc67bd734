/*
 * Reacts to a Fit connection made for an activity that it holds only weakly. On success it starts
 * FitIntentService to read steps, and on failure it shows a short toast. Both do nothing once the
 * activity has been collected, so this callback does not keep the activity alive.
 */
package com.valvalia.movesum.fit;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import timber.log.Timber;

final class ActivityFitCallback implements FitCallback {

    final WeakReference<Activity> activityRef;

    ActivityFitCallback(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onConnected() {
        Activity activity = activityRef.get();
        if (activity != null) {
            Timber.d("In onConnected and will start service");
            activity.startService(new Intent(activity, FitIntentService.class));
        }
    }

    @Override
    public void onConnectionFailed() {
        Activity activity = activityRef.get();
        if (activity != null) {
            Toast.makeText(activity, "Unable to connect to Google Fit. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
}
