/*
 * Receives the outcome of a Fit connection attempt: connected or failed.
 */
package com.valvalia.movesum.fit;

public interface FitCallback {

    void onConnected();
    void onConnectionFailed();
}
