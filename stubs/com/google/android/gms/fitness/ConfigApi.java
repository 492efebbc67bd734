package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play services' Fit config API.
 */
public class ConfigApi {
    /**
     * Disables Fit for the app, which disconnects the client. The recorded history stays.
     */
    public void disableFit(GoogleApiClient client) {
        // Returns nothing, where Play services returns a pending status.
        client.disconnect();
    }
}
