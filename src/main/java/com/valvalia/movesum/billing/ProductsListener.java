/*
 * Receives Play product details once a background query finishes.
 */
package com.valvalia.movesum.billing;

import com.valvalia.movesum.billing.model.GooglePlayProduct;

import java.util.List;

public interface ProductsListener {
    void onProductsReceived(List<GooglePlayProduct> products);
}
