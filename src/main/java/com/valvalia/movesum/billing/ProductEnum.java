/*
 * Lists the Play products the app sells by id. Each constant also caches its GooglePlayProduct
 * details, null until BillingActivity.onProductsReceived sets them, and because enum constants are
 * singletons that cache is shared process-wide.
 */
package com.valvalia.movesum.billing;

import com.valvalia.movesum.billing.model.GooglePlayProduct;

/**
 * Represents the different GooglePlay-products.
 */
public enum ProductEnum {

    /**
     * The unlock-packs product.
     */
    PACK("com.valvalia.movesum.pack_1", null);

    private String mProductId;
    private GooglePlayProduct mGooglePlayProduct;

    ProductEnum(String productId, GooglePlayProduct googlePlayProduct) {
        mProductId = productId;
        mGooglePlayProduct = googlePlayProduct;
    }

    /**
     * Linear exact-match search over all constants; returns null for an unknown id.
     */
    public static ProductEnum getProductWithId(String id) {
        for (ProductEnum product : ProductEnum.values()) {
            if (product.getProductId().equals(id)) {
                return product;
            }
        }
        return null;
    }

    public GooglePlayProduct getProduct() {
        return mGooglePlayProduct;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setGooglePlayProduct(GooglePlayProduct googlePlayProduct) {
        mGooglePlayProduct = googlePlayProduct;
    }
}
