/*
 * Forwards Google API client connection events for connections started without an activity to a
 * FitCallback. A connection means success, and a suspension is also reported as a failure.
 */
package com.valvalia.movesum.fit;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import timber.log.Timber;

class FitConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    final FitClient client;
    final FitCallback callback;

    FitConnectionCallbacks(FitClient client, FitCallback callback) {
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
