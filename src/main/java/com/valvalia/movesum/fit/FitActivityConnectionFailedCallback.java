package com.valvalia.movesum.fit;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Holds the activity weakly, as the single client keeps this listener past the activity's life; a
 * resolution is launched from it while it lives.
 */
class FitActivityConnectionFailedCallback implements GoogleApiClient.OnConnectionFailedListener {

    final FitClient client;
    final WeakReference<Activity> activityRef;
    final FitCallback callback;

    FitActivityConnectionFailedCallback(FitClient client, Activity activity, FitCallback callback) {
        this.client = client;
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Timber.d("onConnectionFailed");
        // For these two codes a resolution starts with request code 107, which
        // FitClient.onActivityResult must match. The callback hears nothing now, and success
        // arrives later through onConnected. If the activity is gone or launching throws, the
        // callback hears of the failure.
        Activity activity = activityRef.get();
        if (activity != null && (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || result.getErrorCode() == 5000)){
            try {
                result.startResolutionForResult(activity, 107);
            } catch (IntentSender.SendIntentException e) {
                Timber.e("Exception connecting to the fitness service", e);
                callback.onConnectionFailed();
            }
        } else {
            callback.onConnectionFailed();
        }
    }
}
