/*
 * Read-only model that Gson fills from purchase JSON, matching the keys orderId, productId and
 * purchaseToken to the m-prefixed fields.
 */
package com.valvalia.movesum.billing.model;

import com.google.gson.annotations.SerializedName;

/**
 * A purchase as Play's signed purchase JSON describes it.
 */
public class GooglePlayPurchase {

    @SerializedName(value = "orderId")
    private String mOrderId;

    @SerializedName(value = "productId")
    private String mProductId;

    @SerializedName(value = "purchaseToken")
    private String mPurchaseToken;

    /**
     * There are no setters; a key missing from the JSON leaves its getter returning null.
     */
    public String getOrderId() {
        return mOrderId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
