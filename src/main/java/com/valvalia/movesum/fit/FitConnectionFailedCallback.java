/*
 * Reports every Google API client connection failure straight to the FitCallback without trying a
 * resolution; it holds no activity to launch one from.
 */
package com.valvalia.movesum.fit;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import timber.log.Timber;

class FitConnectionFailedCallback implements GoogleApiClient.OnConnectionFailedListener {

    final FitClient client;
    final FitCallback callback;

    FitConnectionFailedCallback(FitClient client, FitCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Timber.d("onConnectionFailed");
        callback.onConnectionFailed();
    }
}
