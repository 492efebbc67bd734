/*
 * Positive-button handler of the disconnect dialog: if the activity still exists, it clears the
 * hello-seen flag, disconnects FitClient, starts HelloActivity in a new cleared task and finishes
 * the activity.
 */
package com.valvalia.movesum.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.valvalia.movesum.fit.FitClient;
import com.valvalia.movesum.onboarding.HelloActivity;

import java.lang.ref.WeakReference;

class DisconnectClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;
    /**
     * Held weakly so the dialog does not keep a destroyed activity alive; once the activity has
     * been collected, a click does nothing.
     */
    final WeakReference<? extends Activity> activityRef;

    DisconnectClickListener(SettingsFragment fragment, WeakReference<? extends Activity> activityRef) {
        this.fragment = fragment;
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = activityRef.get();
        if (activity != null) {
            HelloActivity.resetHelloSeen(activity.getApplication());
            FitClient.getInstance(activity).disconnect();
            // Restart onboarding in a fresh task
            Intent intent = new Intent(activity, HelloActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragment.startActivity(intent);
            activity.finish();
        }
    }
}
