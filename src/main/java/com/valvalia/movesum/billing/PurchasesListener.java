package com.valvalia.movesum.billing;

import com.valvalia.movesum.billing.model.GooglePlayPurchase;

import java.util.List;

/**
 * Receives signature-verified owned purchases once a background query finishes.
 */
public interface PurchasesListener {
    void onPurchasesQueried(List<GooglePlayPurchase> purchases);
}
