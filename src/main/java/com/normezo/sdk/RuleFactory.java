/*
 * Builds one TapRule from a JSON rule object: the integer "ruleActionType" picks the subclass,
 * which is then marked active and fills itself from the same object through loadFromJson.
 */
package com.normezo.sdk;

import org.json.JSONObject;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

class RuleFactory {

	static TapRule createRule(JSONObject jsonObject) {
		TapRule tapRule = null;
		try {
			// optInt gives 0 when the key is absent or not a number, and isValidType then decides
			// whether any rule is built.
			int ruleActionType = jsonObject.optInt("ruleActionType");
			if (NormeZoEventTypes.isValidType(ruleActionType)) {
				NormeZoEventTypes type = NormeZoEventTypes.getById(ruleActionType);
				switch (type) {
				case FEEDBACK_CHANNEL:
					tapRule = new AppTypeJsonConfig();
					break;
				case TWITTER_CHANNEL:
				case FACEBOOK_CHANNEL:
				case WHATSAPP_CHANNEL:
				case WECHAT_CHANNEL:
				case KAKAO_CHANNEL:
				case VK_CHANNEL:
				case KIK_CHANNEL:
				case LINE_CHANNEL:
				case VIBER_CHANNEL:
				case SMS_CHANNEL:
				case GOOGLE_HANGOUTS_CHANNEL:
					tapRule = new ShareEventConfig();
					break;
				case APP_RATE_CHANNEL:
					tapRule = new NormeZoDispatcher();
					break;
				// Valid types not listed here leave tapRule null, so null is returned.
				default:
				}
				if (tapRule!=null) {
					tapRule.setActive(true);
					tapRule.loadFromJson(type, jsonObject);
				}
			}
		} catch (Throwable e) {
			// Any Throwable, including one from loadFromJson, is reported and turns the result
			// into null, so a half-loaded rule is never returned.
			TRLogger.innerErrorLog(jsonObject.toString(), e);
			tapRule = null;
		}
		return tapRule;
	}
	
	
}
