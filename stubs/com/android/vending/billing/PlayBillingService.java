/*
 * Every call ignores apiVersion, packageName and type, and answers RESPONSE_CODE 0 except for an
 * unknown sku or an unowned token.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's in-app billing service, which the app binds with the action
 * "com.android.vending.billing.InAppBillingService.BIND". It answers as Play does for a user who
 * has bought nothing: no owned purchases, the app's one product with its price, and a buy intent
 * leading to PlayPurchaseActivity. Only a test's own call to addPurchase adds an owned purchase.
 * The app's bind intent names the Play Store's package, so a test installs this service under
 * "com.android.vending" (see AppTestBase.installPlayStore in the tests).
 */
public class PlayBillingService extends Service {
    static final String PRODUCT_ID = "com.valvalia.movesum.pack_1";

    private final ArrayList<String> purchaseData = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();

    /**
     * Adds an owned purchase, as Play would list it: its JSON data and the signature of that data.
     */
    public synchronized void addPurchase(String data, String signature) {
        purchaseData.add(data);
        signatures.add(signature);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BillingBinder();
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private class BillingBinder extends IInAppBillingService.Stub {

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            if (skusBundle.getStringArrayList("ITEM_ID_LIST").contains(PRODUCT_ID)) {
                details.add("{\"productId\":\"" + PRODUCT_ID + "\",\"type\":\"inapp\",\"price\":\"€1.99\","
                        + "\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\",\"title\":\"Food pack\"}");
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (!PRODUCT_ID.equals(sku)) {
                // Play's code for an item that is not for sale
                return response(4);
            }
            // developerPayload is dropped: the returned purchase data carries none, where Play
            // echoes it in the purchase JSON.
            Intent flow = new Intent(PlayBillingService.this, PlayPurchaseActivity.class).putExtra("productId", sku);
            Bundle bundle = response(0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this, 0, flow, PendingIntent.FLAG_UPDATE_CURRENT));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            synchronized (PlayBillingService.this) {
                Bundle bundle = response(0);
                // Unlike Play, this returns no INAPP_PURCHASE_ITEM_LIST or
                // INAPP_CONTINUATION_TOKEN and ignores continuationToken, so all purchases come in
                // one page.
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseData));
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
                return bundle;
            }
        }

        /**
         * Removes the owned purchase with the token; Play's code 8 when none is owned.
         */
        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (PlayBillingService.this) {
                for (int i = 0; i < purchaseData.size(); i++) {
                    try {
                        if (new JSONObject(purchaseData.get(i)).optString("purchaseToken").equals(purchaseToken)) {
                            purchaseData.remove(i);
                            signatures.remove(i);
                            return 0;
                        }
                    } catch (JSONException ignored) {
                        // data that is not JSON holds no token
                    }
                }
                return 8;
            }
        }
    }
}
