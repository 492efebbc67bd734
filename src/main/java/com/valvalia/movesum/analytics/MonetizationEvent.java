package com.valvalia.movesum.analytics;

import android.text.TextUtils;

/**
 * A revenue event. Each missing field is reported to Crashlytics, but the event is still built
 * from whatever was given.
 */
public class MonetizationEvent extends ValidatedEvent {
    private String eventType;
    private String productId;
    private String priceLabel;
    private Double price;
    private String currency;
    private String transactionId;

    MonetizationEvent(MonetizationEventBuilder builder) {
        if (TextUtils.isEmpty(builder.eventType)) {
            reportError("An event type must be specified");
        }

        if (TextUtils.isEmpty(builder.productId)) {
            reportError("ProductId must be specified");
        }

        if (TextUtils.isEmpty(builder.priceLabel)) {
            reportError("Price must be specified");
        }

        // The builder defaults price to 0.0, so an unset price is reported here. An explicit 0 is
        // reported as well.
        if (builder.price == 0) {
            reportError("Price value must be specified");
        }

        if (TextUtils.isEmpty(builder.currency)) {
            reportError("Currency must be specified");
        }

        if (TextUtils.isEmpty(builder.transactionId)) {
            reportError("TransactionId must be specified");
        }

        eventType = builder.eventType;
        productId = builder.productId;
        priceLabel = builder.priceLabel;
        price = builder.price;
        currency = builder.currency;
        transactionId = builder.transactionId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Unboxes price. The builder's default ensures it is never null.
     */
    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
