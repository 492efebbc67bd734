/*
 * Supplies a developer payload and receives the resulting buy PendingIntent.
 */
package com.valvalia.movesum.billing;

import android.app.PendingIntent;

public interface PurchaseCallback {
    String getDeveloperPayload(String productId);
    void onPendingIntentReceived(PendingIntent pendingIntent);
}
