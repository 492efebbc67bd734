/*
 * Every purchase gets the same orderId and purchaseToken, where Play issues new ones each time.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Play Store's purchase screen, reached through PlayBillingService's buy intent.
 * No key exists to sign a purchase, so it answers at once with unsigned purchase data, which the
 * app's signature check refuses.
 */
public class PlayPurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra("productId");
        String data = "{\"orderId\":\"stand-in-order\",\"packageName\":\"com.valvalia.movesum\",\"productId\":\"" + sku
                + "\",\"purchaseState\":0,\"purchaseToken\":\"stand-in-token\"}";
        setResult(RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", ""));
        finish();
    }
}
