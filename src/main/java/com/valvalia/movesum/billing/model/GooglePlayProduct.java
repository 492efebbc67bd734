/*
 * Gson-mapped description of one in-app product, reading the product id, display price, currency
 * code and price in micros from the JSON keys named in each annotation.
 */
package com.valvalia.movesum.billing.model;

import com.google.gson.annotations.SerializedName;

public class GooglePlayProduct {

    @SerializedName(value = "productId")
    private String mProductId;

    @SerializedName(value = "price")
    private String mPrice;

    @SerializedName(value = "price_currency_code")
    private String mCurrencyCode;

    @SerializedName(value = "price_amount_micros")
    private long mPriceAmount;

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * Converts the micro-unit amount to whole currency units by dividing by 10^6, e.g. 1990000
     * micros gives 1.99.
     */
    public double getPriceAmount() {
        int powAmount = 6;
        return mPriceAmount / Math.pow(10, powAmount);
    }


}
