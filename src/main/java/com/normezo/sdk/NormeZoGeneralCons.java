/*
 * Collects shared constants: the apps the smart share dialog can open, the keys of intent extras,
 * two string formats and the dialog's states. Each NormeZoAppType holds its own byte id, a default
 * package, a label and an icon resource name. These strings are stored as byte arrays, and
 * getDefaultPackage is the only getter that turns one back into a String. The state enum maps a
 * byte id back to a state and treats every unknown byte as NONE.
 */
package com.normezo.sdk;

public interface NormeZoGeneralCons {
	public enum NormeZoAppType {
		//Each type holds its default package name, its smart share label and its smart share icon name.
		TWITTER((byte)1,  "com.twitter.android", "Twitter", "tap_reason_smart_share_twitter"), 
		FACEBOOK((byte)2,  "com.facebook.katana", "Facebook", "tap_reason_smart_share_facebook"), 
		WHATSAPP((byte)3,  "com.whatsapp", "Whatsapp", "tap_reason_smart_share_whatsapp"), 
		WECHAT((byte)4,  "com.tencent.mm", "WeChat", "tap_reason_smart_share_wechat"), 
		KAKAO((byte)5, "com.kakao.talk", "KakaoTalk", "tap_reason_smart_share_kakao"), 
		VK((byte)6,  "com.vkontakte.android", "VKontakte", "tap_reason_smart_share_vk"), 
		KIK((byte)7,  "kik.android", "Kik", "tap_reason_smart_share_kik"), 
		LINE((byte)8, "jp.naver.line.android", "Line", "tap_reason_smart_share_line"), 
		VIBER((byte)9, "com.viber.voip", "Viber", "tap_reason_smart_share_viber"), 
		SMS((byte)10, "com.android.mms", "SMS", "tap_reason_smart_share_sms"), 
		HANGOUTS((byte)11, "com.google.android.talk", "Hangouts", "tap_reason_smart_share_hangouts"), 
		EMAIL((byte)12, "com.google.android.gm", "Email", "tap_reason_smart_share_email"), 
		GOOGLE_PLAY((byte)13, "com.android.vending", "Rate us", "tap_reason_smart_share_rating");

		private byte id;
		/**
		 * getBytes() encodes with the platform default charset, and getDefaultPackage decodes with
		 * the same default, so these plain ASCII package names come back unchanged.
		 */
		private byte[] defaultPackage, defaultLabel, smartShareDefaultIconName;

		NormeZoAppType(byte id, String defaultPackage, String defaultLabel, String smartShareDefaultIconName) {
			this.id = id;
			this.defaultPackage = defaultPackage.getBytes();
			this.defaultLabel = defaultLabel.getBytes();
			this.smartShareDefaultIconName  = smartShareDefaultIconName.getBytes();
		}

		public byte getId() {
			return this.id;
		}

		public String getDefaultPackage() {
			return this.defaultPackage == null ? null : new String(this.defaultPackage);
		}
		
		/**
		 * Hands out the stored array itself, so a caller that writes into it changes the label for
		 * every later caller; callers should only read it or decode it with new String.
		 */
		public byte[] getDefaultLabel() {
			return this.defaultLabel;
		}
		
		/**
		 * Like the label, returns the stored array itself, encoded with the platform default
		 * charset.
		 */
		public byte[] getSmartShareDefaultIconName() {
			return this.smartShareDefaultIconName;
		}

		/**
		 * Returns the type whose id matches for ids 1 to 13, or null for any other id. Because
		 * every id is distinct, at most one test sets appType; for example 13 gives GOOGLE_PLAY
		 * and 0 gives null. These ids differ from the channel ids in NormeZoEventTypes.
		 */
		public static NormeZoAppType getById(int id) {
			NormeZoAppType appType = null;

			if (id == NormeZoAppType.TWITTER.id) {
				appType = NormeZoAppType.TWITTER;
			} else if (id == NormeZoAppType.FACEBOOK.id) {
				appType = NormeZoAppType.FACEBOOK;
			} if (id == NormeZoAppType.WHATSAPP.id) {
				appType = NormeZoAppType.WHATSAPP;
			} if (id == NormeZoAppType.KAKAO.id) {
				appType = NormeZoAppType.KAKAO;
			} if (id == NormeZoAppType.VK.id) {
				appType = NormeZoAppType.VK;
			} if (id == NormeZoAppType.WECHAT.id) {
				appType = NormeZoAppType.WECHAT;
			} if (id == NormeZoAppType.KIK.id) {
				appType = NormeZoAppType.KIK;
			} if (id == NormeZoAppType.LINE.id) {
				appType = NormeZoAppType.LINE;
			} if (id == NormeZoAppType.VIBER.id) {
				appType = NormeZoAppType.VIBER;
			} if (id == NormeZoAppType.SMS.id) {
				appType = NormeZoAppType.SMS;
			} if (id == NormeZoAppType.HANGOUTS.id) {
				appType = NormeZoAppType.HANGOUTS;
			} if (id == NormeZoAppType.EMAIL.id) {
				appType = NormeZoAppType.EMAIL;
			} if (id == NormeZoAppType.GOOGLE_PLAY.id) {
				appType = NormeZoAppType.GOOGLE_PLAY;
			} 
			return appType;
		}
	}
	
	/**
	 * Keys of the intent extras that carry the dialog state, the text and image to share, the
	 * target package, the app type, a nested bundle and the event type; whoever puts an extra and
	 * whoever reads it must use the same constant.
	 */
	static final String TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM = "TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM", INTENT_TEXT_TO_SHARE_PARAM = "TR_INTENT_TEXT_TO_SHARE_PARAM", INTENT_IMG_TO_SHARE_PARAM = "TR_INTENT_IMG_TO_SHARE_PARAM",
			INTENT_APP_PACKAGE_NAME_PARAM = "TR_INTENT_APP_PACKAGE_NAME_PARAM", INTENT_APP_TYPE_PARAM = "TR_INTENT_APP_TYPE_PARAM", INTENT_BUNDLE_PARAM = "TR_INTENT_BUNDLE_PARAM", INTENT_EVENT_TYPE_PARAM = "TR_INTENT_EVENT_TYPE_PARAM"; 
	
	/**
	 * The first format takes three values through String.format, in order medium, campaign and
	 * content, and throws MissingFormatArgumentException if given fewer. The second appends a
	 * suffix to one value, so "abc" becomes "abc-[DIALOG]".
	 */
	static final String POWERED_BY_WATERMARK_ACTION_URL_FORMAT = "https://www.vendor.example/?utm_source=sdk&utm_medium=%s&utm_campaign=%s&utm_content=%s",
	
			SMART_SHARE_DIALOG_OPENED_FROM_BAR_USER_DEFAULT_ID_FORMAT = "%s-[DIALOG]";
	
	/**
	 * The many states that the smart share dialog might have. 
	 *
	 */
	public enum NormeZoSmartShareState {
		/**
		 * State ids run 0 to 8 in declaration order.
		 */
		NONE((byte)0), DISPLAYED((byte)1), CHANNEL_CHOSEN((byte)2), BACK_BUTTON((byte)3), X_PRESSED((byte)4), 
		ERROR_PACKAGE_DOESNT_EXIST((byte)5), ERROR_BUNDLE_PARAMS_INCOMPLETE((byte)6), ERROR_NO_SOCIAL_CHANNELS((byte)7), VIEW_ALL_CHANNELS_CLICKED((byte)8);
		
		private byte id;

		NormeZoSmartShareState(byte id) {
			this.id = id;
		}

		/**
		 * Any byte outside 1 to 8 yields NONE, the same as 0.
		 */
		static NormeZoSmartShareState getById(byte id) {
			NormeZoSmartShareState result = NONE;
			
			if (id == DISPLAYED.id) {
				result = DISPLAYED;
			} else if (id == BACK_BUTTON.id) {
				result = BACK_BUTTON;
			} else if (id == CHANNEL_CHOSEN.id) {
				result = CHANNEL_CHOSEN;
			} else if (id == X_PRESSED.id) {
				result = X_PRESSED;
			} else if (id == ERROR_PACKAGE_DOESNT_EXIST.id) {
				result = ERROR_PACKAGE_DOESNT_EXIST;
			}  else if (id == ERROR_BUNDLE_PARAMS_INCOMPLETE.id) {
				result = ERROR_BUNDLE_PARAMS_INCOMPLETE;
			}  else if (id == ERROR_NO_SOCIAL_CHANNELS.id) {
				result = ERROR_NO_SOCIAL_CHANNELS;
			}  else if (id == VIEW_ALL_CHANNELS_CLICKED.id) {
				result = VIEW_ALL_CHANNELS_CLICKED;
			} 
			
			return result;
		}
		
		byte getId() {
			return this.id;
		}
	}
}
