package com.valvalia.movesum.billing;

import android.app.PendingIntent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;

/**
 * A Simple AsyncTask which purchases a product.
 *
 */
public class PurchaseProductTask extends AsyncTask<ProductEnum, Void, PendingIntent> {

    /**
     * Captured at creation. A reconnect does not update it.
     */
    private IInAppBillingService billingService;

    private PurchaseCallback callback;

    /**
     * Constructor.
     * @param purchaseCallback Callback
     * @param billingService The Iab service
     */
    public PurchaseProductTask(PurchaseCallback purchaseCallback, IInAppBillingService billingService) {
        this.billingService = billingService;
        callback = purchaseCallback;
    }

    /**
     * Build the purchase intent
     * @param params The products
     * @return The pending intent
     */
    @Override
    protected PendingIntent doInBackground(ProductEnum... params) {
        return buildPurchaseIntent(params);
    }

    /**
     * Send the intent to the UI thread
     * @param pendingIntent The pending intent
     */
    @Override
    protected void onPostExecute(PendingIntent pendingIntent) {
        deliverPurchaseIntent(pendingIntent);
    }

    @Override
    protected void onPreExecute() {
        // Not used
    }

    /**
     * Build the purchase intent
     * @param params The products list
     * @return The buy intent
     */
    protected PendingIntent buildPurchaseIntent(ProductEnum ... params) {
        // Without a callback there is nowhere to deliver the intent, so no buy request is made.
        if (callback == null) {
            return null;
        }

        // Only the first product is bought, and any further params are ignored. At least one
        // product is required.
        String productId = params[0].getProductId();
        String developerPayload = callback.getDeveloperPayload(productId);

        try {
            // The developer payload comes from the callback. BillingActivity supplies null.
            Bundle result = billingService.getBuyIntent(3, "com.valvalia.movesum", productId, "inapp", developerPayload);
            int responseCodeResult = result.getInt("RESPONSE_CODE");
            // Any non-zero response falls through to null, which the callback reports as a
            // connection problem.
            if (responseCodeResult == 0) {
                return result.getParcelable("BUY_INTENT");
            }

            // Error getting pending intent from Google Play
        } catch (RemoteException ex) {
            timber.log.Timber.e("PurchaseProductAsyncTask: " + ex.getMessage());
            Crashlytics.getInstance().core.logException(ex);
        }

        return null;
    }

    /**
     * Deliver the purchase intent
     * @param pendingIntent The purchase intent
     */
    protected void deliverPurchaseIntent(PendingIntent pendingIntent) {
        // Cancelled tasks deliver nothing, so a replaced or destroyed flow never opens the buy
        // screen.
        if (!isCancelled() && callback != null) {
            callback.onPendingIntentReceived(pendingIntent);
        }
    }
}
