/*
 * Records a reported in-app purchase, with its SKU, signed data and signature, as a billing
 * report; isValidState bounds the state a caller passes.
 */
package com.normezo.sdk;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;

/**
 * An in-app purchase the host reported.
 */
final class PurchaseSyncable extends Syncable {

	PurchaseSyncable(long time, String sku, String signedData, String signature, long purchaseTime, int purchaseState) {
		super(AnalyticsReportType.IN_APP_BILLING_DATA);
		put("time", time).put("sku", sku).put("signedData", signedData).put("signature", signature);
		put("purchaseTime", purchaseTime).put("purchaseState", purchaseState);
	}

	/**
	 * Play's purchase states: 0 purchased, 1 canceled, 2 refunded.
	 */
	static boolean isValidState(int state) {
		// Only 0, 1 and 2 pass; -1 or 3 return false.
		return state >= 0 && state <= 2;
	}
}
