package com.valvalia.movesum.analytics;

import com.valvalia.movesum.util.AppUtils;

/**
 * Fields are package-private so that MonetizationEvent can read them directly in its constructor.
 */
public class MonetizationEventBuilder {
    String productId;
    String priceLabel;
    /**
     * Defaults to 0.0, so getPrice never unboxes null. An unset price is reported as missing.
     */
    Double price = 0.0;
    String currency;
    String transactionId;
    String eventType;

    public MonetizationEventBuilder(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Parts are joined with ":" into eventType, the same separator that AnalyticsEvent.getName
     * uses.
     */
    public MonetizationEventBuilder(String... nameParts) {
        this(AppUtils.join(":", nameParts));
    }

    public MonetizationEventBuilder setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public MonetizationEventBuilder setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
        return this;
    }

    public MonetizationEventBuilder setPrice(double price) {
        this.price = price;
        return this;
    }

    public MonetizationEventBuilder setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public MonetizationEventBuilder setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public MonetizationEvent build() {
        return new MonetizationEvent(this);
    }
}
