package com.normezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;

/**
 * <p>
 * The SDK is enabled by initializing the {@link #init(String, String, WeakReference, String)} and 
 * registering activities with {@link #register(Activity)} and {@link #unRegister(Activity)}
 * </p>
 * 
 * <p><b>A minimal integration:</b></p>
 * <pre>
 * {@code
 * NormeZo.init(YOUR_COMPANY_CODE, YOUR_COMPANY_KEY, new WeakReference<Context>(context), YOUR_XML_RES_ID);
 * NormeZo.register(this);
 * NormeZo.unRegister(this);
 * }
 * </pre>
 *
 */
public final class NormeZo {
	

	/**
	 * Initializes the NormeZo SDK.
	 * 
	 * @param normeZoId	the company id 
	 * @param normeZoKey	the company key
	 * @param ctxWeakRef	Weak reference to Context
	 * @param xmlResId		xml resource id
	 */
	public static void init(String normeZoId, String normeZoKey, WeakReference<Context> ctxWeakRef, String xmlResId) {
		// The start time feeds only logTime. Because TRLogger.enabled() returns false, the timing
		// block never runs.
		long time = System.currentTimeMillis();
		// Every public call in this class delegates to the SdkCore singleton; the class itself
		// holds no state.
		SdkCore.getInstance().init(normeZoId, normeZoKey, ctxWeakRef, xmlResId);
		if (TRLogger.enabled()) {
			TRLogger.logTime("init", time);
		}
	}
	
	/**
	 * Registers an Activity with the NormeZo SDK
	 * @param activity 		The Activity to register
	 */
	public static void register(Activity activity) {
		long time = System.currentTimeMillis();
		SdkCore.getInstance().registerActivity(activity);
		if (TRLogger.enabled()) {
			// This is inside the guard, so activity.getClass() is not evaluated while logging is
			// off.
			TRLogger.logTime(activity.getClass().getName() + " register", time);
		}
	}
	
	
	/**
	 * Unregisters an Activity from the NormeZo SDK
	 * @param activity The Activity to unregister
	 */
	public static void unRegister(Activity activity) {
		long time = System.currentTimeMillis();
		SdkCore.getInstance().unregisterActivity(activity);
		if (TRLogger.enabled()) {
			TRLogger.logTime(activity.getClass().getName() + " unRegister", time);
		}
	}
	
	
	
	/**
	 * Report a custom event to the NormeZo engine.
	 * @param eventName 	the custom event name
	 * @param result 		the result to set for this event
	 * @param activity		the activity generating this event 
	 */
	public static void reportCustomEvent(String eventName, NormeZoCustomEventResult result, Activity activity) {
		SdkCore.getInstance().reportCustomEventResult(eventName, result, activity);
	}
	
	/**
	 * Reports a predefined custom event type instead of a free-form name and result, tied to the
	 * given activity.
	 */
	public static void reportCustomEvent(NormeZoCustomEventType type, Activity activity) {
		SdkCore.getInstance().reportCustomEvent(type, activity);
	}

	
	/**
	 * Report a custom event to the NormeZo engine.
	 * @param eventName 	the custom event name
	 * @param result 		the result to set for this event
	 */
	public static void reportCustomEvent(String eventName, NormeZoCustomEventResult result) {
		SdkCore.getInstance().reportCustomEventResult(eventName, result);
	}
	
	/**
	 * Same as the type-based overload above, but without an activity.
	 */
	public static void reportCustomEvent(NormeZoCustomEventType type) {
		SdkCore.getInstance().reportCustomEvent(type);
	}
	
	
	/**
	 * Report an event result to the NormeZo engine.
	 * @param eventType 	the event type
	 * @param result 		the state to set for this event
	 */
	public static void reportEventResult(NormeZoEventTypes eventType, NormeZoEventResult result) {
		SdkCore.getInstance().reportEventResult(eventType, result);
	}

	/**
	 * Report an event result to the NormeZo engine.
	 * @param eventType 	the event type
	 * @param result 		the state to set for this event
	 * @param sub 			the sub state to set for this event result
	 */
	public static void reportEventResult(NormeZoEventTypes eventType, NormeZoEventResult result, NormeZoEventSubResult sub) {
		SdkCore.getInstance().reportEventResult(eventType, result, sub);
	}
	
	/**
	 * Registers a normeZoFragment with the NormeZo SDK
	 */
	public static void registerFragment(NormeZoFragment normeZoFragment, Activity activity) {
		long timeStamp = System.currentTimeMillis();
		SdkCore.getInstance().registerFragment(normeZoFragment, activity);
		if (TRLogger.enabled()) {
			TRLogger.logTime(normeZoFragment.getClass().getName() + " registerFragment", timeStamp);
		}
	}
	
	
	/**
	 * Unregisters a normeZoFragment from the NormeZo SDK
	 */
	public static void unRegisterFragment(NormeZoFragment normeZoFragment, Activity activity) {
		long time = System.currentTimeMillis();
		SdkCore.getInstance().unregisterFragment(normeZoFragment, activity);
		if (TRLogger.enabled()) {
			TRLogger.logTime(normeZoFragment.getClass().getName() + " unRegisterFragment", time);
		}
	}
	
	
	/**
	 * Gets the NormeZo configuration
	 */
	public static NormeZoConfiguration getConf() {
		// Returns SdkCore's configuration object; TRLogger.publicLog reads its logging flag from
		// the same object.
		return SdkCore.getInstance().getConfiguration();
	}
	
	/**
	 * Report a payment to the NormeZo engine
	 */
	public static void reportInAppBilling(String productId, String priceAmount, long price, int Qty, String price_currency_code) {
		SdkCore.getInstance().reportPurchaseInternal( productId,  priceAmount,  price,  Qty,  price_currency_code);
	}
	
	/**
	 * Overload taking a purchase JSON object. The other arguments are passed through unchanged.
	 */
	public static void reportInAppBilling(JSONObject purchase, String isTest, String productPriceCurrencyCode) { 
		SdkCore.getInstance().reportPurchase( purchase,  isTest,  productPriceCurrencyCode );
	}
	
	/**
	 * Generates an Intent for the page of the given event type.
	 * @param type
	 */
	public static Intent generateIntentForPage(NormeZoEventTypes type) {
		// Delegates with a null Bundle, so no extra parameters affect the generated intent.
		return SdkCore.getInstance().buildIntent(type, null);
	}
	
	/**
	 * Generates an Intent for the page of the given event type, affected by the parameters
	 * @param type
	 * @param b
	 */
	public static Intent generateIntentForPage(NormeZoEventTypes type, Bundle b) {
		return SdkCore.getInstance().buildIntent(type, b);
	}
	
	/**
	 * @return The version of the SDK
	 */
	public static String version() {
		return SdkCore.getInstance().getVersionString();
	}

	/**
	 * Delegates to SdkUtils rather than SdkCore.
	 */
	public static Intent generateGooglePlayIntent() {
		return SdkUtils.getMarketIntent();
	}

	/**
	 * Channels are passed as a single string, and the returned string comes straight from SdkCore.
	 */
	public static String showSmartShareDialog(String channels, Context context) {
		return SdkCore.getInstance().showSmartShareDialog(channels, context);
	}


	/**
	 * Returns the control state that SdkCore gives for the bar shown on the given view.
	 */
	public static NormeZoSmartShareControlState showSmartShareBarShow (View v, Context context) {
		return SdkCore.getInstance().createSmartShareBar(v, context);
	}
	
}
