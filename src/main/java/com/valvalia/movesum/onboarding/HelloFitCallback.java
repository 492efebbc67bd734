/*
 * Handles the result of the Google Fit connection started from HelloActivity. On success it marks
 * the hello screen as seen, opens MainActivity with a fade and finishes HelloActivity. On failure
 * it only shows a short toast and leaves the user on the screen to retry.
 */
package com.valvalia.movesum.onboarding;

import android.content.Intent;
import android.widget.Toast;

import com.valvalia.movesum.R;
import com.valvalia.movesum.fit.FitCallback;
import com.valvalia.movesum.main.MainActivity;

class HelloFitCallback implements FitCallback {

    final HelloActivity activity;

    HelloFitCallback(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        activity.markHelloSeen();

        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        activity.finish();
    }

    @Override
    public void onConnectionFailed() {
        Toast.makeText(activity,"Unable to connect to Google Fit. Please try again later.",Toast.LENGTH_SHORT).show();
    }
}
