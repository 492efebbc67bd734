package com.valvalia.movesum.analytics;

/**
 * Receives the advertising ID on the main thread. The value may be null or empty.
 */
interface AdIdCallback {
    void onAdvertisingIdReceived(String adId);
}
