package com.valvalia.movesum.fit;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps a strong reference to activity, which is needed to launch the resolution.
 */
class FitActivityConnectionFailedCallback implements GoogleApiClient.OnConnectionFailedListener {

    final FitClient client;
    final Activity activity;
    final FitCallback callback;

    FitActivityConnectionFailedCallback(FitClient client, Activity activity, FitCallback callback) {
        this.client = client;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        timber.log.Timber.d("onConnectionFailed");
        // For these two codes a resolution starts with request code 107, which
        // FitClient.onActivityResult must match. The callback hears nothing now, and success
        // arrives later through onConnected. If launching throws, it is only logged.
        if (result.c() == ConnectionResult.SIGN_IN_REQUIRED || result.c() == 5000){
            try {
                result.startResolutionForResult(activity, 107);
            } catch (IntentSender.SendIntentException e) {
                timber.log.Timber.e("Exception connecting to the fitness service", e);
            }
        } else {
            callback.onConnectionFailed();
        }
    }
}
