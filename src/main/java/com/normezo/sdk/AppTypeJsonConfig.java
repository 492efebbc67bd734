package com.normezo.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoGeneralCons.NormeZoAppType;

final class AppTypeJsonConfig extends TapRule {

	private NormeZoAppType appType;
	
	// extra strings loaded from the config
	private List<String> extraPackages;
	
	@Override
	protected void loadFromJson(NormeZoEventTypes eventType, JSONObject jsonObject) {
		super.loadFromJson(eventType, jsonObject);
		
		// This is in addition to the base class functionality -- also load the app type
		this.appType = eventType.getAppType();
		
		// Without an app type for the event, the rule is deactivated and "B" is ignored.
		if (this.appType == null) {
			setActive(false);
		} else if (!jsonObject.isNull("B")) {
			JSONArray extraJson = jsonObject.optJSONArray("B");
			// extraPackages stays null when "B" is missing, not an array or empty; hasExtraPackages
			// covers both null and empty.
			if ((extraJson != null) && (extraJson.length() > 0)) {
				this.extraPackages = new ArrayList<String>(extraJson.length());
				for (int i =0; i < extraJson.length(); i++) {
					this.extraPackages.add(i, extraJson.optString(i));
				}				
			}
			
		}
	}
	
	NormeZoAppType getAppType() {
		return appType;
	}

	List<String> getExtraPackages() {
		return this.extraPackages;
	}
	
	boolean hasExtraPackages() {
		return ((this.extraPackages != null) && (!this.extraPackages.isEmpty()));		
	}
}
