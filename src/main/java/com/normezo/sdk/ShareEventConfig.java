/*
 * Holds a share-channel rule read from a JSON object. The app type comes from the event type;
 * candidate packages come from "B", the share template from "C", the image timestamp from "F",
 * extra ids from "G" and the image URL from "H". EventDispatchTask reads these through the
 * getters, gets share text or a short URL, and fills the template through formatShareText.
 */
package com.normezo.sdk;

import android.text.TextUtils;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoGeneralCons.NormeZoAppType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShareEventConfig extends TapRule {
	
	private String shareText;
	
	private long imageTimestamp;
	private String imageUrl;

	private NormeZoAppType appType;
	private List<String> extraPackages;
	private long[] extraIds;
	
	private boolean usesDefaultText = false;
	
	public ShareEventConfig() {
		super();
	}
	
	@Override
	protected void loadFromJson(NormeZoEventTypes type, JSONObject jsonObj) {
		super.loadFromJson(type, jsonObj);
		
		appType = type.getAppType();		
		if (appType == null) {
			// An event type without an app type deactivates the rule and skips every other field,
			// leaving them at their defaults.
			setActive(false);
		} else {
			if (!jsonObj.isNull("B")) {
				JSONArray jsonArr = jsonObj.optJSONArray("B");
				if (jsonArr != null) {
					// A missing or empty "B" array leaves extraPackages null, so hasExtraPackages()
					// returns false.
					if (jsonArr.length() > 0) {
						extraPackages = new ArrayList<String>(jsonArr.length());
						for (int i = 0; i < jsonArr.length(); ++i) {
							extraPackages.add(i, jsonArr.optString(i));
						}
					}
				}
			}
	
			String tempShareText = jsonObj.optString("C");
			if (TextUtils.isEmpty(tempShareText)) {
				// An absent or empty "C" falls back to the built-in template and sets
				// usesDefaultText, which formatShareText passes on to replaceUrlPlaceholder.
				tempShareText = "Check out #[app_name] for #Android [url]";
				usesDefaultText = true;
			}
			shareText = SdkUtils.replaceAppName(tempShareText);
			
			if (jsonObj.has("F") && !jsonObj.isNull("F")) {
				// optLong yields 0 for a non-numeric value, the same as an absent "F", and
				// EventDispatchTask skips the image when the timestamp is 0.
				imageTimestamp = jsonObj.optLong("F");
			} else {
				imageTimestamp = 0;
			}
			
			if (jsonObj.has("G") && !jsonObj.isNull("G")) {
				JSONArray jsonArr = jsonObj.optJSONArray("G");
				if (jsonArr != null) {
					if (jsonArr.length() > 0) {
						extraIds = new long[jsonArr.length()];
						for (int i = 0; i < jsonArr.length(); i++) {
							// An entry that is not a number becomes 0; a missing or empty "G"
							// leaves extraIds null.
							extraIds[i] = jsonArr.optLong(i, 0);
						}
					}
				}
			}
			
			// The null fallback keeps imageUrl null, not empty, when "H" is absent.
			imageUrl = jsonObj.optString("H", null);
		}
	}
	
	NormeZoAppType getAppType() {
		return appType;
	}
	
	List<String> getExtraPackages() {
		return extraPackages;
	}
	
	long getImageTimestamp() {
		return imageTimestamp;
	}
	
	long[] getExtraIds() {
		return extraIds;
	}
	
	boolean hasExtraPackages() {
		return ((extraPackages != null) && (!extraPackages.isEmpty()));
	}

	String getEventShareText() {
		return SdkUtils.getShareAppUrl(getEventType());
	}
	
	String formatShareText(String url) {
		return SdkUtils.replaceUrlPlaceholder(shareText, url, usesDefaultText);
	}
	
	// Builds the URL from a ';'-separated payload; returns null on any failure
	String buildShortUrl() {
		String shortUrl;
		try {
			String appKey = SdkCore.getInstance().getAuthKey();
			// The payload joins the auth key, user id, current timestamp, rule id and signature
			// with ';', for example K;U;T;7;S. Any throw while building it yields null.
			shortUrl = SdkUtils.buildTrackingUrl(appKey + ";" + SdkCore.getInstance().getUserId() + ";" + SdkUtils.currentTimestamp()
					+ ";" + getId() + ";" + SdkUtils.signPayload(SdkCore.getInstance().getAuthKey(), appKey), (byte) 1, getEventType());
		} catch (Throwable t) {
			TRLogger.innerErrorLog(appType.name(), t);
			shortUrl = null;
		}
		return shortUrl;
	}

	String getImageUrl() {
		return imageUrl;
	}

}
