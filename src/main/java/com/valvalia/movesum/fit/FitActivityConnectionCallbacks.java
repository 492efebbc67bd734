/*
 * Forwards Google API client connection events for the activity-based connection to a FitCallback.
 * A connection reports success, and a suspension is reported as a failure, so callers only ever
 * see these two outcomes.
 */
package com.valvalia.movesum.fit;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import timber.log.Timber;

class FitActivityConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final FitClient client;
    final FitCallback callback;

    FitActivityConnectionCallbacks(FitClient client, FitCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Timber.d("onConnected");
        callback.onConnected();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Timber.d("onConnectionSuspended");
        callback.onConnectionFailed();
    }
}
