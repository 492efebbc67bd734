/*
 * Holds the SDK's runtime configuration: flags and strings set by the host app or by remote data,
 * one page UI setup per event type, and the smart share dialog setup. Remote JSON goes through
 * NormeZoPageConf.parseFromJson and NormeZoSmartShareConfiguration.parseFromJson. The page conf's
 * public setters record which properties the developer changed, and later remote parses skip those
 * properties. Share items are parsed from JSON or built from defaults, then reduced to the
 * channels this device can serve and sorted by position. Item getters fall back to the
 * dialog-level message, id, hashtags and image path when their own values are unset. Page confs
 * and the share configuration are created lazily under two separate locks, and the share JSON is
 * saved to or removed from RuleStore under entry 5.
 */
package com.normezo.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only code in this package can create an instance, because the constructor is package-private.
 * The item classes below reach the shared instance through
 * SdkCore.getInstance().getConfiguration().
 */
public final class NormeZoConfiguration {

	/**
	 * Strings are kept as byte arrays from getBytes() and turned back into a new String on every
	 * read, and both steps use the platform default charset. Null means the value was never set.
	 */
	private byte[] supportEmail = null, appName = null, shareAppUrl = null;
	private boolean useHttps = false;
	private boolean isRtl = false;
	private boolean disabledDeviceTracking = false;
	/**
	 * The hard reference and the weak reference below are never both non-null after a call to
	 * setOnEventResultListener: that method fills one of them and clears the other.
	 */
	private NormeZoOnEventResultListener onEventResultListenerHardReference = null;
	private WeakReference<NormeZoOnEventResultListener> onEventResultListenerWeakReference = null;
	/**
	 * Created on first use by getUiConfByEventType and read or written only while holding
	 * uiConfLock.
	 */
	private Map<NormeZoAdvancedListener.NormeZoEventTypes, NormeZoConfiguration.NormeZoPageConf> uiConf;
	private Object uiConfLock = new Object();
	/**
	 * Volatile, so a value written on one thread is seen by reads on other threads.
	 */
	private volatile boolean monitorUserFeedback = false;
	/**
	 * Becomes true on the first non-empty setSupportEmail call and is never reset. From then on,
	 * setRemoteSupportEmail has no effect.
	 */
	private boolean supportEmailChangedByDeveloper = false;
	private int analyticsReportToSendMask = 0;
	private boolean enablePublicLogging = false;
	private boolean useLogoWatermark = true;
	/**
	 * Null until it is first requested or set, and guarded by smartShareConfLock. Because this
	 * lock is separate from uiConfLock, share setup and page setup do not wait on each other.
	 */
	private NormeZoConfiguration.NormeZoSmartShareConfiguration smartShareConfiguration = null;
	private Object smartShareConfLock = new Object();

	NormeZoConfiguration() {

	}

	/**
	 * Builds the default share configuration on first request. If the default builder returns
	 * null, which happens on an exception or when there are no event types, the field stays null,
	 * the method returns null, and the next call tries again.
	 */
	public NormeZoConfiguration.NormeZoSmartShareConfiguration getSmartShareConfiguration() {
		synchronized (smartShareConfLock) {
			if (this.smartShareConfiguration == null) {
				this.smartShareConfiguration = NormeZoConfiguration.NormeZoSmartShareConfiguration.createDefaultSmartShareDialogConfiguration();
			}
			return smartShareConfiguration;
		}
	}

	/**
	 * A null input installs the default configuration and removes the stored entry. A non-null
	 * input is parsed, and if parsing yields null the field is left null and the entry is removed,
	 * so the next getSmartShareConfiguration call rebuilds the defaults. Only JSON that parsed
	 * successfully is stored, as its raw text. Exceptions are logged, not thrown.
	 */
	void setSmartShareConfiguration(JSONObject smartShareConfiguration) {
		try {
			boolean isValidConf = false;
			synchronized (smartShareConfLock) {
				if (smartShareConfiguration == null) {
					this.smartShareConfiguration = NormeZoConfiguration.NormeZoSmartShareConfiguration.createDefaultSmartShareDialogConfiguration();
					// 5 is the stored entry of the smart share configuration
					RuleStore.remove((byte) 5);
				} else {
					this.smartShareConfiguration = NormeZoConfiguration.NormeZoSmartShareConfiguration.parseFromJson(smartShareConfiguration);
				}
				if (this.smartShareConfiguration != null) {
					isValidConf = true;
				}
			}
			// The null check on the argument is needed because the null-input branch also leaves a
			// non-null default configuration in the field, and that default must not be saved as
			// if it were remote JSON.
			if (isValidConf && smartShareConfiguration != null) {
				// The locale string from the app context's resources, for example en_US, is stored
				// alongside the JSON. If get() returns null, this line throws and the catch below
				// logs the error.
				String lang = SdkCore.getInstance().getContextRef().get().getResources().getConfiguration().locale.toString();
				RuleStore.save(smartShareConfiguration.toString(), (byte) 5, lang);
			} else {
				RuleStore.remove((byte) 5);
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
	}

	public boolean isMonitorUserFeedback() {
		return monitorUserFeedback;
	}

	void setMonitorUserFeedback(boolean monitorUserFeedback) {
		this.monitorUserFeedback = monitorUserFeedback;
	}

	public String getAppName() {
		// Returns an empty string rather than null when no name was ever set.
		return (this.appName == null) ? "" : new String(this.appName);
	}

	void setAppName(String appName) {
		// Null or empty names are ignored, so once a name is set this method cannot clear it.
		if (!TextUtils.isEmpty(appName)) {
			this.appName = appName.getBytes();
		}
	}

	public boolean isUseHttps() {
		return useHttps;
	}

	public void setUseHttps(boolean useHttps) {
		this.useHttps = useHttps;
	}

	public boolean isDefaultSupportMail() {
		// Stays true until either setSupportEmail or setRemoteSupportEmail stores an address.
		return supportEmail == null;
	}

	public String getSupportEmail() {
		// When nothing is stored, the default address is rebuilt on every call rather than cached.
		return supportEmail == null ? getDefaultSupportEmail() : new String(supportEmail);
	}

	public String getDefaultSupportEmail() {
		// Formats the current auth key and SDK version into the address each time, so the result
		// follows any change to either value.
		return String.format("inapp_feedback-%s-%s@feedback.example", SdkCore.getInstance().getAuthKey(), SdkCore.getInstance().getSdkVersion());
	}

	public boolean isRtl() {
		return isRtl;
	}

	public void setRtl(boolean isRtl) {
		this.isRtl = isRtl;
	}

	public void setSupportEmail(String supportEmail) {
		// Empty input only logs an error and keeps the previous address. A valid address is stored
		// and also marked as developer-chosen, so remote values can never replace it.
		if (TextUtils.isEmpty(supportEmail)) {
			TRLogger.e("Please use valid email address for support email");
		} else {
			this.supportEmailChangedByDeveloper = true;
			this.supportEmail = supportEmail.getBytes();
		}
	}

	void setRemoteSupportEmail(String supportEmail) {
		// A remote address is applied only when nothing is stored yet and the developer never set
		// one. For example, after setSupportEmail("a@b") any remote value is ignored. Two remote
		// values in a row keep the first, because the first one fills supportEmail.
		if (!TextUtils.isEmpty(supportEmail) && this.supportEmail == null && !this.supportEmailChangedByDeveloper) {
			this.supportEmail = supportEmail.getBytes();
		}
	}

	public boolean isDeviceTrackingDisabled() {
		return disabledDeviceTracking;
	}

	public void disableDeviceTracking(boolean disabledDeviceTracking) {
		this.disabledDeviceTracking = disabledDeviceTracking;
	}

	public NormeZoOnEventResultListener getOnEventResultListener() {
		// Prefers the weak reference while its target is still alive, and otherwise returns the
		// hard reference. The hard reference is null whenever the weak one was used, so once a
		// weakly held listener is collected this returns null.
		if (this.onEventResultListenerWeakReference != null && this.onEventResultListenerWeakReference.get() != null) {
			return this.onEventResultListenerWeakReference.get();
		}
		return this.onEventResultListenerHardReference;
	}

	public void setOnEventResultListener(NormeZoOnEventResultListener listener) {
		// Null clears both references. A Context or Application listener is held only weakly, so
		// this configuration does not keep it alive. Any other listener is held strongly until it
		// is replaced.
		if (listener == null) {
			this.onEventResultListenerHardReference = null;
			this.onEventResultListenerWeakReference = null;
		} else if (listener instanceof Context
				|| listener instanceof Application) {
			this.onEventResultListenerWeakReference = new WeakReference<NormeZoOnEventResultListener>(listener);
			this.onEventResultListenerHardReference = null;
		} else {
			this.onEventResultListenerHardReference = listener;
			this.onEventResultListenerWeakReference = null;
		}
	}

	String getShareAppUrl() {
		// Returns an empty string when unset. Like setAppName, the setter below ignores empty
		// input.
		return (this.shareAppUrl == null) ? "" : new String(this.shareAppUrl);
	}

	void setShareAppUrl(String shareAppUrl) {
		if (!TextUtils.isEmpty(shareAppUrl)) {
			this.shareAppUrl = shareAppUrl.getBytes();
		}
	}

	public NormeZoConfiguration.NormeZoPageConf getUiConfByEventType(NormeZoAdvancedListener.NormeZoEventTypes eventType) {
		// Each event type gets exactly one page conf, created on first request and returned on
		// every later request. Setters chained on the returned object therefore persist for later
		// lookups and remote parses. A null eventType is allowed as a HashMap key and gets its own
		// entry.
		synchronized (uiConfLock) {
			if (this.uiConf == null) {
				this.uiConf = new HashMap<NormeZoAdvancedListener.NormeZoEventTypes, NormeZoConfiguration.NormeZoPageConf>();
			}
			if (!this.uiConf.containsKey(eventType)) {
				this.uiConf.put(eventType, new NormeZoConfiguration.NormeZoPageConf(this));
			}
			return this.uiConf.get(eventType);
		}
	}

	public boolean isUseLogoWatermark() {
		return useLogoWatermark;
	}

	void setUseLogoWatermark(boolean useWatermark) {
		this.useLogoWatermark = useWatermark;
	}

	int getAnalyticsReportToSendMask() {
		// The mask is stored and returned exactly as given; no bits are interpreted in this class.
		return analyticsReportToSendMask;
	}

	void setAnalyticsReportToSendMask(int analyticsReportToSendMask) {
		this.analyticsReportToSendMask = analyticsReportToSendMask;
	}

	public boolean isLoggingEnabled() {
		return enablePublicLogging;
	}

	public void enableLogging(boolean value) {
		this.enablePublicLogging = value;
	}

	/**
	 * Page styling for one event type. Property codes 1 to 28 identify fields in the remote JSON
	 * entry list and in propertiesChangedByUser. Code -1 stands for the template id, which arrives
	 * under its own key.
	 */
	public static class NormeZoPageConf {

		/**
		 * Not used as a code in the JSON entry list. It exists only in propertiesChangedByUser, so
		 * that a template chosen with setUiTemplateId survives remote parses.
		 */
		private static final long INTERNAL_UI_TEMPLATE_ID = -1;
		private static final long SHOW_TOP_ICON_CODE = 1;
		private static final long TOP_ICON_DRAWABLE_NAME = 2;
		private static final long MAIN_TITLE = 3;
		private static final long SECONDARY_TITLE = 4;
		private static final long HEADER_BG_COLOR = 5;
		private static final long OPTION1_TEXT = 6;
		private static final long OPTION1_TEXT_IS_BOLD = 7;
		private static final long OPTION1_TEXT_SHOW_ICON = 8;
		private static final long OPTION2_TEXT = 9;
		private static final long OPTION2_TEXT_IS_BOLD = 10;
		private static final long OPTION2_IND_SHOW = 11;
		private static final long OPTION3_TEXT = 12;
		private static final long OPTION3_TEXT_IS_BOLD = 13;
		private static final long OPTION3_IND_SHOW = 14;
		private static final long OPTION1_BTN_BG_COLOR = 15;
		private static final long OPTION2_BG_COLOR = 16;
		private static final long OPTION3_BG_COLOR = 17;
		private static final long OPTION1_TEXT_COLOR = 18;
		private static final long OPTION2_TEXT_COLOR = 19;
		private static final long OPTION3_TEXT_COLOR = 20;
		private static final long SELECTION_COLOR = 21;
		private static final long BODY_BG_COLOR = 22;
		private static final long OPTION1_DRAWABLE_NAME = 23;
		private static final long OPTION2_DRAWABLE_NAME = 24;
		private static final long OPTION_SEPARATOR_TEXT = 25;
		private static final long DEFAULT_TEXT_COLOR = 26;
		private static final long MAIN_TITLE_TEXT_COLOR = 27;
		private static final long SECONDARY_TITLE_TEXT_COLOR = 28;

		// byte values identifying specific ui templates
		public static final byte UI_TEMPLATE_NOT_SPECIFIED = -1;
		public static final byte UI_TEMPLATE_THREE_BUTTONS_STYLE_1 = 1;
		public static final byte UI_TEMPLATE_TWO_BUTTONS_STYLE_1 = 2;
		public static final byte UI_TEMPLATE_THREE_BUTTONS_STYLE_2 = 3;
		public static final byte UI_TEMPLATE_TWO_BUTTONS_STYLE_2 = 4;

		final NormeZoConfiguration owner;
		/**
		 * When false, parseFromJson ignores remote data entirely and isCustomizedByUser reports
		 * true. Changing it is not recorded in propertiesChangedByUser.
		 */
		private boolean allowNormeZoCustomization;
		/**
		 * Holds the "id" of the last remote JSON that passed the key checks, and 0 before any such
		 * parse.
		 */
		private long confId;
		private byte uiTemplateId;
		private boolean showTopIcon;
		private byte[] topIconDrawableUrl, mainTitle, secondaryTitle, optionsSeparatorText;
		private int mainTitleTextColor, secondaryTitleTextColor, headerBGColor, selectionBGColor, bodyBGColor, defaultTextColor;
		private byte[] option1BtnText, option2BtnText, option3BtnText, option1BtnDrawableUrl, option2BtnDrawableUrl;
		private boolean option1BtnTextIsBold, option1BtnTextShowIcon, option2BtnTextIsBold, showOption2Btn, option3BtnTextIsBold, showOption3Btn;
		private int option1BtnTextColor, option1BtnBGColor, option2BtnTextColor, option2BtnBGColor, option3BtnTextColor, option3BtnBGColor;
		/**
		 * Codes of properties set through the public setters; null until the first setter call.
		 * parseFromJson skips every code in this set.
		 */
		private Set<Long> propertiesChangedByUser;

		/**
		 * Defaults: remote customization allowed, no template, top icon shown, buttons 2 and 3
		 * shown, and only button 1 bold and showing its icon. All colors start at 0 and all texts
		 * and URLs at null.
		 */
		public NormeZoPageConf(NormeZoConfiguration owner) {
			this.owner = owner;
			this.allowNormeZoCustomization = true;
			this.confId = 0;
			this.uiTemplateId = UI_TEMPLATE_NOT_SPECIFIED;
			this.showTopIcon = true;
			//texts
			this.mainTitleTextColor = 0;
			this.secondaryTitleTextColor = 0;
			this.headerBGColor = 0;
			//body style
			this.selectionBGColor = 0;
			this.bodyBGColor = 0;
			this.defaultTextColor = 0;
			//buttons
			this.option1BtnTextIsBold = true;
			this.option1BtnTextShowIcon = true;
			this.option1BtnTextColor = 0;
			this.option1BtnBGColor = 0;
			this.option2BtnTextIsBold = false;
			this.showOption2Btn = true;
			this.option2BtnTextColor = 0;
			this.option2BtnBGColor = 0;
			this.option3BtnTextIsBold = false;
			this.showOption3Btn = true;
			this.option3BtnTextColor = 0;
			this.option3BtnBGColor = 0;
		}

		long getConfId() {
			return confId;
		}

		boolean isCustomizedByUser() {
			// True when the developer set at least one tracked property or switched off remote
			// customization.
			return (this.propertiesChangedByUser != null && !this.propertiesChangedByUser.isEmpty()) || (!this.allowNormeZoCustomization);
		}

		/**
		 * Acts only when customization is allowed and the object has both "id" and an entry array
		 * "B". It returns true after all entries are processed. An exception part way through is
		 * logged and the method returns false, but confId, the template and any entries applied
		 * before the failure stay in place.
		 */
		boolean parseFromJson(JSONObject uis) {
			boolean ret = false;
			try {
				if (this.allowNormeZoCustomization && uis != null && uis.has("id") && uis.has("B")) {
					JSONArray uiArray = uis.getJSONArray("B");
					// confId is recorded before the template or any entry is applied.
					this.confId = uis.getLong("id");
					if (uis.has("C")) {
						int tmpUiTemplateId = uis.optInt("C");
						// A missing "C" or a value of 0 keeps the current template, and a template
						// the developer set (code -1 in the set) is never overwritten. The value
						// is narrowed to a byte: 2 stays 2, and 258 also becomes 2.
						if (tmpUiTemplateId != 0 && (this.propertiesChangedByUser == null || !this.propertiesChangedByUser.contains(INTERNAL_UI_TEMPLATE_ID))) {
							this.uiTemplateId = (byte) uis.getInt("C");
						}
					}
					for (int i = 0; i < uiArray.length(); ++i) {
						JSONObject o = uiArray.getJSONObject(i);
						// Entries lacking the code "A" or the value "B" are skipped. A non-object
						// element makes getJSONObject throw, which ends the parse with false.
						if (o != null && o.has("A") && o.has("B")) {
							long prop = o.getLong("A");
							String value = o.getString("B");
							// For example, after setMainTitle("Hi") code 3 is in the set, so an
							// entry {A:3, B:"X"} is skipped, while {A:5, B:color} still sets the
							// header background. Codes that match no branch below are ignored.
							if ((this.propertiesChangedByUser == null) || !this.propertiesChangedByUser.contains(prop)) {
								if (prop == SHOW_TOP_ICON_CODE) {
									this.showTopIcon = SdkUtils.isTrueString(value);
								} else if (prop == TOP_ICON_DRAWABLE_NAME) {
									// Remote drawable names are converted with getGraphicUrl,
									// whereas the public drawable setters store their argument
									// unchanged.
									this.topIconDrawableUrl = SdkUtils.getGraphicUrl(value);
								} else if (prop == MAIN_TITLE) {
									// Titles pass through replaceAppName before they are stored.
									// Button texts and the separator text are stored exactly as
									// received.
									this.mainTitle = SdkUtils.replaceAppName(value).getBytes();
								} else if (prop == MAIN_TITLE_TEXT_COLOR) {
									this.mainTitleTextColor = SdkUtils.parseColorOrDefault(value);
								} else if (prop == SECONDARY_TITLE) {
									this.secondaryTitle = SdkUtils.replaceAppName(value).getBytes();
								} else if (prop == SECONDARY_TITLE_TEXT_COLOR) {
									this.secondaryTitleTextColor = SdkUtils.parseColorOrDefault(value);
								} else if (prop == HEADER_BG_COLOR) {
									this.headerBGColor = SdkUtils.parseColorOrDefault(value);
								} else if (prop == BODY_BG_COLOR) {
									this.bodyBGColor = SdkUtils.parseColorOrDefault(value);
								} else if (prop == OPTION1_TEXT) {
									this.option1BtnText = value.getBytes();
								} else if (prop == OPTION1_TEXT_COLOR) {
									this.option1BtnTextColor = SdkUtils.parseColorOrDefault(value);
								} else if (prop == OPTION1_BTN_BG_COLOR) {
									this.option1BtnBGColor = SdkUtils.parseColorOrDefault(value);
								} else if (prop == OPTION1_TEXT_IS_BOLD) {
									this.option1BtnTextIsBold = SdkUtils.isTrueString(value);
								} else if (prop == OPTION1_TEXT_SHOW_ICON) {
									this.option1BtnTextShowIcon = SdkUtils.isTrueString(value);
								} else if (prop == OPTION2_IND_SHOW) {
									this.showOption2Btn = SdkUtils.isTrueString(value);
								} else if (prop == OPTION2_TEXT_IS_BOLD) {
									this.option2BtnTextIsBold = SdkUtils.isTrueString(value);
								} else if (prop == OPTION2_TEXT) {
									this.option2BtnText = value.getBytes();
								} else if (prop == OPTION2_BG_COLOR) {
									this.option2BtnBGColor = SdkUtils.parseColorOrDefault(value);
								} else if (prop == OPTION2_TEXT_COLOR) {
									this.option2BtnTextColor = SdkUtils.parseColorOrDefault(value);
								} else if (prop == OPTION3_TEXT_IS_BOLD) {
									this.option3BtnTextIsBold = SdkUtils.isTrueString(value);
								} else if (prop == OPTION3_IND_SHOW) {
									this.showOption3Btn = SdkUtils.isTrueString(value);
								} else if (prop == OPTION3_TEXT) {
									this.option3BtnText = value.getBytes();
								} else if (prop == OPTION3_BG_COLOR) {
									this.option3BtnBGColor = SdkUtils.parseColorOrDefault(value);
								} else if (prop == OPTION3_TEXT_COLOR) {
									this.option3BtnTextColor = SdkUtils.parseColorOrDefault(value);
								} else if (prop == SELECTION_COLOR) {
									this.selectionBGColor = SdkUtils.parseColorOrDefault(value);
								} else if (prop == OPTION_SEPARATOR_TEXT) {
									this.optionsSeparatorText = value.getBytes();
								} else if (prop == OPTION1_DRAWABLE_NAME) {
									this.option1BtnDrawableUrl = SdkUtils.getGraphicUrl(value);
								} else if (prop == OPTION2_DRAWABLE_NAME) {
									this.option2BtnDrawableUrl = SdkUtils.getGraphicUrl(value);
								} else if (prop == DEFAULT_TEXT_COLOR) {
									this.defaultTextColor = SdkUtils.parseColorOrDefault(value);
								}
							}
						}
					}
					ret = true;
				}
			} catch (Throwable t) {
				TRLogger.innerErrorLog(t);
			}
			return ret;
		}

		protected void updatePropertyChangedByUser(long prop) {
			// The set is created on the first call. Recording the same code twice keeps one copy,
			// so repeated setter calls are harmless.
			if (this.propertiesChangedByUser == null) {
				this.propertiesChangedByUser = new HashSet<Long>();
			}
			this.propertiesChangedByUser.add(prop);
		}

		/**
		 * Reads the same field as getSelectionBGColor.
		 */
		public int getDefaultSelectedBackgroundColor() {
			return selectionBGColor;
		}

		public final boolean isShowTopIcon() {
			return showTopIcon;
		}

		public final String getTopIconDrawableUrl() {
			// Returns null, not an empty string, when no URL is set. The other text getters below
			// follow the same rule.
			return (topIconDrawableUrl == null) ? null : new String(topIconDrawableUrl);
		}

		public final String getMainTitle() {
			return (mainTitle == null) ? null : new String(mainTitle);
		}

		public final String getSecondaryTitle() {
			return (secondaryTitle == null) ? null : new String(secondaryTitle);
		}

		public final int getHeaderBGColor() {
			return headerBGColor;
		}

		public final int getBodyBGColor() {
			return bodyBGColor;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption1BtnBGColor(int option1BtnBGColor) {
			this.option1BtnBGColor = option1BtnBGColor;
			updatePropertyChangedByUser(OPTION1_BTN_BG_COLOR);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption1BtnText(String option1BtnText) {
			// An empty or null text stores null, but the code is still recorded, so remote data
			// cannot fill the field afterwards. The other text and drawable setters in this class
			// follow the same rule.
			if (TextUtils.isEmpty(option1BtnText)) {
				this.option1BtnText = null;
			} else {
				this.option1BtnText = option1BtnText.getBytes();
			}
			updatePropertyChangedByUser(OPTION1_TEXT);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption1BtnTextColor(int option1BtnTextColor) {
			this.option1BtnTextColor = option1BtnTextColor;
			updatePropertyChangedByUser(OPTION1_TEXT_COLOR);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption1BtnTextIsBold(boolean option1BtnTextIsBold) {
			this.option1BtnTextIsBold = option1BtnTextIsBold;
			updatePropertyChangedByUser(OPTION1_TEXT_IS_BOLD);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption1BtnTextShowIcon(boolean option1BtnTextShowIcon) {
			this.option1BtnTextShowIcon = option1BtnTextShowIcon;
			updatePropertyChangedByUser(OPTION1_TEXT_SHOW_ICON);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption2BtnBGColor(int option2BtnBGColor) {
			this.option2BtnBGColor = option2BtnBGColor;
			updatePropertyChangedByUser(OPTION2_BG_COLOR);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption2BtnTextColor(int option2BtnTextColor) {
			this.option2BtnTextColor = option2BtnTextColor;
			updatePropertyChangedByUser(OPTION2_TEXT_COLOR);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption2BtnText(String option2BtnText) {
			if (TextUtils.isEmpty(option2BtnText)) {
				this.option2BtnText = null;
			} else {
				this.option2BtnText = option2BtnText.getBytes();
			}
			updatePropertyChangedByUser(OPTION2_TEXT);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption2BtnTextIsBold(boolean option2BtnTextIsBold) {
			this.option2BtnTextIsBold = option2BtnTextIsBold;
			updatePropertyChangedByUser(OPTION2_TEXT_IS_BOLD);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption3BtnBGColor(int option3BtnBGColor) {
			this.option3BtnBGColor = option3BtnBGColor;
			updatePropertyChangedByUser(OPTION3_BG_COLOR);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption3BtnTextColor(int option3BtnTextColor) {
			this.option3BtnTextColor = option3BtnTextColor;
			updatePropertyChangedByUser(OPTION3_TEXT_COLOR);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption3BtnText(String option3BtnText) {
			if (TextUtils.isEmpty(option3BtnText)) {
				this.option3BtnText = null;
			} else {
				this.option3BtnText = option3BtnText.getBytes();
			}
			updatePropertyChangedByUser(OPTION3_TEXT);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setOption3BtnTextIsBold(boolean option3BtnTextIsBold) {
			this.option3BtnTextIsBold = option3BtnTextIsBold;
			updatePropertyChangedByUser(OPTION3_TEXT_IS_BOLD);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setShowOption2Btn(boolean showOption2Btn) {
			this.showOption2Btn = showOption2Btn;
			updatePropertyChangedByUser(OPTION2_IND_SHOW);
			return this;
		}

		public NormeZoConfiguration.NormeZoPageConf setShowOption3Btn(boolean showOption3Btn) {
			this.showOption3Btn = showOption3Btn;
			updatePropertyChangedByUser(OPTION3_IND_SHOW);
			return this;
		}

		public final String getOptionsSeparatorText() {
			return optionsSeparatorText == null ? null : new String(optionsSeparatorText);
		}

		public final String getOption1BtnDrawableUrl() {
			return this.option1BtnDrawableUrl == null ? null : new String(option1BtnDrawableUrl);
		}

		public final NormeZoConfiguration.NormeZoPageConf setOption1BtnDrawable(String option1BtnDrawableUrl) {
			// Stores the string unchanged. Unlike remote values, it is not passed through
			// getGraphicUrl.
			if (TextUtils.isEmpty(option1BtnDrawableUrl)) {
				this.option1BtnDrawableUrl = null;
			} else {
				this.option1BtnDrawableUrl = option1BtnDrawableUrl.getBytes();
			}
			updatePropertyChangedByUser(OPTION1_DRAWABLE_NAME);
			return this;
		}

		public final String getOption2BtnDrawableUrl() {
			return this.option2BtnDrawableUrl == null ? null : new String(option2BtnDrawableUrl);
		}

		public final NormeZoConfiguration.NormeZoPageConf setOption2BtnDrawable(String option2BtnDrawableUrl) {
			if (TextUtils.isEmpty(option2BtnDrawableUrl)) {
				this.option2BtnDrawableUrl = null;
			} else {
				this.option2BtnDrawableUrl = option2BtnDrawableUrl.getBytes();
			}
			updatePropertyChangedByUser(OPTION2_DRAWABLE_NAME);
			return this;
		}

		public int getDefaultTextColor() {
			return defaultTextColor;
		}

		/**
		 * Does not record a property code. It only decides whether parseFromJson applies anything
		 * and whether isCustomizedByUser reports true.
		 */
		public final NormeZoConfiguration.NormeZoPageConf setAllowNormeZoCustomization(boolean allowNormeZoCustomization) {
			this.allowNormeZoCustomization = allowNormeZoCustomization;
			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setDefaultSelectedBackgroundColor(int backgroundColor) {
			// Writes the same field and the same code as setSelectionBGColor, so whichever of the
			// two is called last wins.
			this.selectionBGColor = backgroundColor;
			updatePropertyChangedByUser(SELECTION_COLOR);
			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setShowTopIcon(boolean showTopIcon) {
			this.showTopIcon = showTopIcon;
			updatePropertyChangedByUser(SHOW_TOP_ICON_CODE);
			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setTopIconDrawable(String topIconDrawable) {
			if (TextUtils.isEmpty(topIconDrawable)) {
				this.topIconDrawableUrl = null;
			} else {
				this.topIconDrawableUrl = topIconDrawable.getBytes();
			}
			updatePropertyChangedByUser(TOP_ICON_DRAWABLE_NAME);
			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setMainTitle(String mainTitle) {
			if (TextUtils.isEmpty(mainTitle)) {
				this.mainTitle = null;
			} else {
				this.mainTitle = mainTitle.getBytes();
			}
			updatePropertyChangedByUser(MAIN_TITLE);
			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setSecondaryTitle(String secondaryTitle) {
			if (TextUtils.isEmpty(secondaryTitle)) {
				this.secondaryTitle = null;
			} else {
				this.secondaryTitle = secondaryTitle.getBytes();
			}
			updatePropertyChangedByUser(SECONDARY_TITLE);
			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setHeaderBGColor(int headerBGColor) {
			this.headerBGColor = headerBGColor;
			updatePropertyChangedByUser(HEADER_BG_COLOR);
			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setBodyBGColor(int bodyBGColor) {
			this.bodyBGColor = bodyBGColor;
			updatePropertyChangedByUser(BODY_BG_COLOR);
			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setDefaultTextColor(int defaultTextColor) {
			this.defaultTextColor = defaultTextColor;
			updatePropertyChangedByUser(DEFAULT_TEXT_COLOR);
			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setMainTitleTextColor(int mainTitleTextColor) {
			this.mainTitleTextColor = mainTitleTextColor;
			updatePropertyChangedByUser(MAIN_TITLE_TEXT_COLOR);
			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setSecondaryTitleTextColor(int secondaryTitleTextColor) {
			this.secondaryTitleTextColor = secondaryTitleTextColor;
			updatePropertyChangedByUser(SECONDARY_TITLE_TEXT_COLOR);
			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setOptionsSeparatorText(String optionsSeparatorText) {
			if (TextUtils.isEmpty(optionsSeparatorText)) {
				this.optionsSeparatorText = null;
			} else {
				this.optionsSeparatorText = optionsSeparatorText.getBytes();
			}
			updatePropertyChangedByUser(OPTION_SEPARATOR_TEXT);
			return this;
		}

		public int getMainTitleTextColor() {
			return mainTitleTextColor;
		}

		public int getSecondaryTitleTextColor() {
			return secondaryTitleTextColor;
		}

		public final int getSelectionBGColor() {
			return selectionBGColor;
		}

		public final NormeZoConfiguration.NormeZoPageConf setSelectionBGColor(int selectionBGColor) {
			this.selectionBGColor = selectionBGColor;
			updatePropertyChangedByUser(SELECTION_COLOR);
			return this;
		}

		public final String getOption1BtnText() {
			return option1BtnText == null ? null : new String(option1BtnText);
		}

		public final boolean isOption1BtnTextIsBold() {
			return option1BtnTextIsBold;
		}

		public final boolean isOption1BtnTextShowIcon() {
			return option1BtnTextShowIcon;
		}

		public final int getOption1BtnTextColor() {
			return option1BtnTextColor;
		}

		public final int getOption1BtnBGColor() {
			return option1BtnBGColor;
		}

		public final String getOption2BtnText() {
			return option2BtnText == null ? null : new String(option2BtnText);
		}

		public final boolean isOption2BtnTextIsBold() {
			return option2BtnTextIsBold;
		}

		public final boolean isShowOption2Btn() {
			return showOption2Btn;
		}

		public final int getOption2BtnTextColor() {
			return option2BtnTextColor;
		}

		public final int getOption2BtnBGColor() {
			return option2BtnBGColor;
		}

		public final String getOption3BtnText() {
			return option3BtnText == null ? null : new String(option3BtnText);
		}

		public final boolean isOption3BtnTextIsBold() {
			return option3BtnTextIsBold;
		}

		public final boolean isShowOption3Btn() {
			return showOption3Btn;
		}

		public final int getOption3BtnTextColor() {
			return option3BtnTextColor;
		}

		public final int getOption3BtnBGColor() {
			return option3BtnBGColor;
		}

		public byte getUITemplateId() {
			return uiTemplateId;
		}

		public final NormeZoConfiguration.NormeZoPageConf setUiTemplateId(byte uiTemplateId) {
			// Records code -1, which parseFromJson checks before applying the template from "C".
			this.uiTemplateId = uiTemplateId;
			updatePropertyChangedByUser(INTERNAL_UI_TEMPLATE_ID);
			return this;
		}

		void prefetchNetworkDrawables() {
			// Starts a load for each of the three drawable URLs that is non-empty, passing 0 for
			// both numeric arguments of loadImage. Each load has its own try, so a failure on one
			// URL does not stop the others.
			try {
				if (!TextUtils.isEmpty(this.getTopIconDrawableUrl())) {
					SdkCore.getInstance().getImageLoader().loadImage(this.getTopIconDrawableUrl(), 0, 0);
				}
			} catch (Throwable t) {
				TRLogger.innerErrorLog(t);
			}
			try {
				if (!TextUtils.isEmpty(this.getOption1BtnDrawableUrl())) {
					SdkCore.getInstance().getImageLoader().loadImage(this.getOption1BtnDrawableUrl(), 0, 0);
				}
			} catch (Throwable t) {
				TRLogger.innerErrorLog(t);
			}
			try {
				if (!TextUtils.isEmpty(this.getOption2BtnDrawableUrl())) {
					SdkCore.getInstance().getImageLoader().loadImage(this.getOption2BtnDrawableUrl(), 0, 0);
				}
			} catch (Throwable t) {
				TRLogger.innerErrorLog(t);
			}
		}
	}

	/**
	 * Smart share dialog setup: an array of channel items usable on this device, ordered by
	 * position, plus dialog colors, title, images, a shared message with its id and hashtag ids,
	 * and a limit on items per bar row.
	 */
	public static final class NormeZoSmartShareConfiguration {

		/**
		 * The top-level key "B" holds the UI and metadata object and "A" holds the item array. The
		 * UI codes below are keys inside that "B" object, so the same letters also appear at the
		 * top level.
		 */
		static final String SMART_SHARE_DIALOG_CONF_UI_AND_METADATA = "B";
		static final String SMART_SHARE_DIALOG_CONF_CONTENT = "A";
		static final String SMART_SHARE_DIALOG_CONF_UI_BG_COLOR_CODE = "A";
		static final String SMART_SHARE_DIALOG_CONF_UI_BG_IMG_CODE = "B";
		static final String SMART_SHARE_DIALOG_CONF_UI_FONT_COLOR_CODE = "C";
		static final String SMART_SHARE_DIALOG_CONF_UI_BORDER_COLOR_CODE = "D";
		static final String SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_CODE = "E";
		static final String SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_COLOR_CODE = "F";
		static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE = "G";
		static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_ID = "H";
		static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_HASHTAG_IDS = "I";
		static final String SMART_SHARE_DIALOG_CONF_UI_MAX_NUM_OF_ITEMS_IN_BAR_ROW = "J";
		static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_IMG_URL = "K";
		static final String SMART_SHARE_DIALOG_CONF_UI_SHARE_ALL_IMG_URL = "L";

		private int bgColor, fontColor, borderColor, maintTitleColor;
		private byte[] bgImgUrl, mainTitle, msg, msgImgToShareUrl, msgImgToShareLocalFilePath, shareAllItemImgUrl;
		private NormeZoConfiguration.NormeZoSmartShareItemConfiguration items[];
		private long msgId;
		private byte maxNumOfItemsInShareBar;
		private long[] hashtagsIds;
		{
			// Colors start at 0 and the image URLs and title at null. msg, msgId, hashtagsIds and
			// the local image path keep the Java defaults of null and 0.
			this.bgColor = 0;
			this.bgImgUrl = null;
			this.fontColor = 0;
			this.borderColor = 0;
			this.mainTitle = null;
			this.maintTitleColor = 0;
			this.shareAllItemImgUrl = null;
			this.maxNumOfItemsInShareBar = 0;
		}

		/**
		 * Returns null for a null input, a missing or empty "A" array, no item usable on this
		 * device, or any exception. Otherwise it returns a configuration whose items are already
		 * filtered and sorted, with UI fields filled only when "B" is present.
		 */
		static NormeZoConfiguration.NormeZoSmartShareConfiguration parseFromJson(JSONObject jsonObj) {
			NormeZoConfiguration.NormeZoSmartShareConfiguration ret = null;
			try {
				if (jsonObj != null) {
					JSONArray contentArray = jsonObj.optJSONArray(SMART_SHARE_DIALOG_CONF_CONTENT);
					if (contentArray != null && contentArray.length() != 0) {
						ret = new NormeZoConfiguration.NormeZoSmartShareConfiguration();
						List<NormeZoConfiguration.NormeZoSmartShareItemConfiguration> items = new ArrayList<NormeZoConfiguration.NormeZoSmartShareItemConfiguration>();
						for (int i = 0; i < contentArray.length(); ++i) {
							// optJSONObject returns null for a non-object element. Such elements
							// are logged with their index and skipped.
							JSONObject o = contentArray.optJSONObject(i);
							if (o == null) {
								TRLogger.innerErrorLog("[" + i + "]:" + jsonObj.toString(), new Throwable());
							} else {
								// A missing or non-numeric channel key gives 0, and isValidType
								// then decides whether that value is accepted.
								int channelType = o.optInt(NormeZoConfiguration.NormeZoSmartShareItemConfiguration.SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE);
								if (!NormeZoAdvancedListener.NormeZoEventTypes.isValidType(channelType)) {
									TRLogger.innerErrorLog("[" + i + "]:[" + channelType + "]:" + jsonObj.toString(), new Throwable());
								} else {
									NormeZoConfiguration.NormeZoSmartShareItemConfiguration item = NormeZoConfiguration.NormeZoSmartShareItemConfiguration.parseFromJson(o);
									// An element with a valid channel but fields that cannot be
									// parsed is replaced by that channel's default item rather
									// than dropped.
									if (item == null) {
										TRLogger.innerErrorLog("[" + i + "]:[" + channelType + "]:" + jsonObj.toString(), new Throwable());
										item = NormeZoConfiguration.NormeZoSmartShareItemConfiguration.createWithDefaultConfiguration(NormeZoAdvancedListener.NormeZoEventTypes.getById(channelType));
									}
									items.add(item);
								}
							}
						}

						// If every element was skipped, the list falls back to one default item
						// per event type, the same items the default configuration uses.
						if (items.isEmpty()) {
							items.addAll(generateDefaultShareItemsConf());
						}
						if (items.isEmpty()) {
							ret = null;
							TRLogger.innerErrorLog(new Throwable());
						} else {
							// When no item survives the device check, the result is null, and
							// setSmartShareConfiguration then removes the stored entry.
							List<NormeZoConfiguration.NormeZoSmartShareItemConfiguration> installedItems = filterInstalledSmartShareItems(items);
							if (installedItems == null || installedItems.isEmpty()) {
								ret = null;
								TRLogger.innerErrorLog(new Throwable());
							} else {
								ret.items = new NormeZoConfiguration.NormeZoSmartShareItemConfiguration[installedItems.size()];
								for (int i = 0; i < installedItems.size(); ++i) {
									ret.items[i] = installedItems.get(i);
								}

								JSONObject uiAndMetadataJSONObj = jsonObj.optJSONObject(SMART_SHARE_DIALOG_CONF_UI_AND_METADATA);
								// UI fields are read only when "B" is a non-empty object;
								// otherwise they keep the initializer defaults. Missing keys reach
								// optString, which returns an empty string.
								if (uiAndMetadataJSONObj != null && uiAndMetadataJSONObj.length() > 0) {
									ret.bgColor = SdkUtils.parseColorOrDefault(uiAndMetadataJSONObj.optString(SMART_SHARE_DIALOG_CONF_UI_BG_COLOR_CODE));
									String bgImgUrl = uiAndMetadataJSONObj.optString(SMART_SHARE_DIALOG_CONF_UI_BG_IMG_CODE);
									if (TextUtils.isEmpty(bgImgUrl)) {
										ret.bgImgUrl = null;
									} else {
										ret.bgImgUrl = SdkUtils.getGraphicUrl(bgImgUrl);
									}
									String mainTitle = uiAndMetadataJSONObj.optString(SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_CODE);
									if (TextUtils.isEmpty(mainTitle)) {
										ret.mainTitle = null;
									} else {
										ret.mainTitle = mainTitle.getBytes();
									}
									ret.borderColor = SdkUtils.parseColorOrDefault(uiAndMetadataJSONObj.optString(SMART_SHARE_DIALOG_CONF_UI_BORDER_COLOR_CODE));
									ret.fontColor = SdkUtils.parseColorOrDefault(uiAndMetadataJSONObj.optString(SMART_SHARE_DIALOG_CONF_UI_FONT_COLOR_CODE));
									ret.maintTitleColor = SdkUtils.parseColorOrDefault(uiAndMetadataJSONObj.optString(SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_COLOR_CODE));

									String msg = uiAndMetadataJSONObj.optString(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE);
									// An empty message leaves msg null, so each item's getMsg
									// falls through to its fixed template.
									if (!TextUtils.isEmpty(msg)) {
										ret.msg = msg.getBytes();
									}
									// 0 means there is no id. The cached local image path is
									// looked up only when both an image URL and a non-zero id are
									// present.
									ret.msgId = uiAndMetadataJSONObj.optLong(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_ID, 0);
									String msgImgUrl = uiAndMetadataJSONObj.optString(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_IMG_URL);
									if (TextUtils.isEmpty(msgImgUrl)) {
										ret.msgImgToShareUrl = null;
									} else {
										ret.msgImgToShareUrl = msgImgUrl.getBytes();
										if (ret.msgId != 0) {
											String msgImgToShareLocalFilePath = SdkUtils.getCachedShareImagePath(msgImgUrl, ret.msgId);
											if (!TextUtils.isEmpty(msgImgToShareLocalFilePath)) {
												ret.msgImgToShareLocalFilePath = msgImgToShareLocalFilePath.getBytes();
											}
										}
									}
									JSONArray hashtagsJSONArray = uiAndMetadataJSONObj.optJSONArray(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_HASHTAG_IDS);
									if (hashtagsJSONArray != null && hashtagsJSONArray.length() > 0) {
										ret.hashtagsIds = new long[hashtagsJSONArray.length()];
										for (int i = 0; i < hashtagsJSONArray.length(); ++i) {
											// Non-numeric hashtag entries become 0 instead of
											// failing the parse.
											ret.hashtagsIds[i] = hashtagsJSONArray.optLong(i, 0);
										}
									}
									// Narrowed to a byte without the clamp that
									// setMaxNumOfItemsInShareBar applies: 4 stays 4, 300 becomes
									// 44 and 200 becomes -56. A missing key gives 0.
									ret.maxNumOfItemsInShareBar = (byte) uiAndMetadataJSONObj.optInt(SMART_SHARE_DIALOG_CONF_UI_MAX_NUM_OF_ITEMS_IN_BAR_ROW, 0);
									String shareAllItemImgUrl = uiAndMetadataJSONObj.optString(SMART_SHARE_DIALOG_CONF_UI_SHARE_ALL_IMG_URL);
									if (TextUtils.isEmpty(shareAllItemImgUrl)) {
										ret.shareAllItemImgUrl = null;
									} else {
										ret.shareAllItemImgUrl = SdkUtils.getGraphicUrl(shareAllItemImgUrl);
									}
								}
							}
						}
					}
				}
			} catch (Throwable t) {
				TRLogger.innerErrorLog(t);
				ret = null;
			}
			return ret;
		}

		/**
		 * Keeps each item for which one of its requested packages passes the check. The first
		 * passing package is stored as the item's packageToActivate, and items with no passing
		 * package are dropped. The items are changed in place, and the kept list is sorted. For
		 * example, requestedPackages [p1, p2] with only p2 shareable keeps the item with
		 * packageToActivate set to p2.
		 */
		private static List<NormeZoConfiguration.NormeZoSmartShareItemConfiguration> filterInstalledSmartShareItems(List<NormeZoConfiguration.NormeZoSmartShareItemConfiguration> items) {
			List<NormeZoConfiguration.NormeZoSmartShareItemConfiguration> ret = new ArrayList<NormeZoConfiguration.NormeZoSmartShareItemConfiguration>();
			for (NormeZoConfiguration.NormeZoSmartShareItemConfiguration item : items) {
				for (String p : item.requestedPackages) {
					// the rating channel only needs a market app, the others need the target package
					if (NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL.equals(item.channelType)
							? SdkUtils.getMarketIntent() != null
							: SdkUtils.canShareToPackage(SdkCore.getInstance().getContextRef().get(), p)) {
						// For the rating channel the check does not depend on p, so whenever a
						// market intent exists the first listed package is chosen.
						item.packageToActivate = p.getBytes();
						ret.add(item);
						break;
					}
				}
			}

			if (!ret.isEmpty()) {
				Collections.sort(ret, new Comparator<NormeZoConfiguration.NormeZoSmartShareItemConfiguration>() {

					@Override
					public int compare(NormeZoConfiguration.NormeZoSmartShareItemConfiguration obj1,
							NormeZoConfiguration.NormeZoSmartShareItemConfiguration obj2) {
						// Lower positions sort first, so the dialog shows items in ascending
						// position.
						return obj1.position < obj2.position ? -1 : 1;
					}
				});
			}
			return ret;
		}

		/**
		 * Builds the fallback configuration from one default item per event type, filtered to what
		 * this device supports. Unlike parseFromJson, it still returns a configuration when no
		 * item survives, with an empty items array. It returns null only on an exception or when
		 * there are no event types.
		 */
		static NormeZoConfiguration.NormeZoSmartShareConfiguration createDefaultSmartShareDialogConfiguration() {
			NormeZoConfiguration.NormeZoSmartShareConfiguration ret = null;
			try {
				List<NormeZoConfiguration.NormeZoSmartShareItemConfiguration> items = new ArrayList<NormeZoConfiguration.NormeZoSmartShareItemConfiguration>();
				items.addAll(generateDefaultShareItemsConf());
				if (items.isEmpty()) {
					TRLogger.innerErrorLog(new Throwable());
				} else {
					List<NormeZoConfiguration.NormeZoSmartShareItemConfiguration> installedItems = filterInstalledSmartShareItems(items);
					if (installedItems == null || installedItems.isEmpty()) {
						TRLogger.innerErrorLog(new Throwable());
						if (installedItems == null) {
							installedItems = Collections.emptyList();
						}
					}
					ret = new NormeZoConfiguration.NormeZoSmartShareConfiguration();
					ret.items = new NormeZoConfiguration.NormeZoSmartShareItemConfiguration[installedItems.size()];
					for (int i = 0; i < installedItems.size(); ++i) {
						ret.items[i] = installedItems.get(i);
					}
				}
			} catch (Throwable t) {
				TRLogger.innerErrorLog(t);
				ret = null;
			}
			return ret;
		}

		/**
		 * Produces one default item per event type in the enum's declaration order.
		 * filterInstalledSmartShareItems later reorders them by position.
		 */
		static List<NormeZoConfiguration.NormeZoSmartShareItemConfiguration> generateDefaultShareItemsConf() {
			List<NormeZoConfiguration.NormeZoSmartShareItemConfiguration> items = new ArrayList<NormeZoConfiguration.NormeZoSmartShareItemConfiguration>();
			for (NormeZoAdvancedListener.NormeZoEventTypes type : NormeZoAdvancedListener.NormeZoEventTypes.values()) {
				items.add(NormeZoConfiguration.NormeZoSmartShareItemConfiguration.createWithDefaultConfiguration(type));
			}
			return items;
		}

		public NormeZoConfiguration.NormeZoSmartShareItemConfiguration[] getItems() {
			// Returns the internal array itself, so changes the caller makes to it also change
			// this configuration.
			return items;
		}

		public int getBgColor() {
			return bgColor;
		}

		public NormeZoConfiguration.NormeZoSmartShareConfiguration setBgColor(int bgColor) {
			this.bgColor = bgColor;
			return this;
		}

		public String getBgImgUrl() {
			// Returns null both when the URL was never set and when it is zero-length.
			// getShareAllItemImgUrl below follows the same rule.
			return bgImgUrl == null || bgImgUrl.length == 0 ? null : new String(bgImgUrl);
		}

		public String getShareAllItemImgUrl() {
			return shareAllItemImgUrl == null || shareAllItemImgUrl.length == 0 ? null : new String(shareAllItemImgUrl);
		}

		public NormeZoConfiguration.NormeZoSmartShareConfiguration setBgImgUrl(String bgImgUrl) {
			if (TextUtils.isEmpty(bgImgUrl)) {
				this.bgImgUrl = null;
			} else {
				this.bgImgUrl = bgImgUrl.getBytes();
			}
			return this;
		}

		public int getFontColor() {
			return fontColor;
		}

		public NormeZoConfiguration.NormeZoSmartShareConfiguration setFontColor(int fontColor) {
			this.fontColor = fontColor;
			return this;
		}

		public int getBorderColor() {
			return borderColor;
		}

		public NormeZoConfiguration.NormeZoSmartShareConfiguration setBorderColor(int borderColor) {
			this.borderColor = borderColor;
			return this;
		}

		public String getMainTitle() {
			return mainTitle == null ? null : new String(mainTitle);
		}

		public NormeZoConfiguration.NormeZoSmartShareConfiguration setMainTitle(String mainTitle) {
			if (TextUtils.isEmpty(mainTitle)) {
				this.mainTitle = null;
			} else {
				this.mainTitle = mainTitle.getBytes();
			}
			return this;
		}

		public int getMaintTitleColor() {
			return maintTitleColor;
		}

		public NormeZoConfiguration.NormeZoSmartShareConfiguration setMaintTitleColor(int maintTitleColor) {
			this.maintTitleColor = maintTitleColor;
			return this;
		}

		byte[] getMsg() {
			// Raw bytes, null when the remote configuration had no message. Items read it through
			// their own getMsg as the fallback text.
			return msg;
		}

		long getMsgId() {
			return msgId;
		}

		long[] getHashtagsIds() {
			return hashtagsIds;
		}

		public byte getMaxNumOfItemsInShareBar() {
			return maxNumOfItemsInShareBar;
		}

		public byte[] getMsgImgToShareLocalFilePath() {
			// Set only when parseFromJson found an image URL, a non-zero msgId and a non-empty
			// cached path. Items use it when they have no local path of their own.
			return this.msgImgToShareLocalFilePath;
		}

		public NormeZoConfiguration.NormeZoSmartShareConfiguration setMaxNumOfItemsInShareBar(byte maxNumOfItemsInShareBar) {
			// Values of 0 or below are stored as 0: -3 gives 0 and 5 gives 5.
			if (maxNumOfItemsInShareBar <= 0) {
				this.maxNumOfItemsInShareBar = 0;
			} else {
				this.maxNumOfItemsInShareBar = maxNumOfItemsInShareBar;
			}
			return this;
		}

		byte[] getMsgImgToShareUrl() {
			return msgImgToShareUrl;
		}
	}

	/**
	 * One share channel: its type, label, icon, order and candidate packages, plus optional
	 * per-item message data that falls back to the dialog-level values in the shared
	 * configuration.
	 */
	public static final class NormeZoSmartShareItemConfiguration {

		static final String SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE = "A";
		static final String SMART_SHARE_DIALOG_CONF_CONTENT_POSITION = "B";
		static final String SMART_SHARE_DIALOG_CONF_CONTENT_IMG_URL = "C";
		static final String SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_LABEL = "D";
		static final String SMART_SHARE_DIALOG_CONF_CONTENT_PACKAGELIST = "E";
		static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG = "F";
		static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG_ID = "G";
		static final String SMART_SHARE_DIALOG_CONF_CONTENT_HASHTAG_IDS = "H";
		static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG_TO_SHARE_IMAGE_URL = "I";
		/**
		 * channelType, position, requestedPackages and packageToActivate are package-visible, so
		 * the dialog-level filter can read them and set packageToActivate directly.
		 */
		NormeZoAdvancedListener.NormeZoEventTypes channelType;
		private long[] hashtagsIds;

		/**
		 * Dialog order. parseFromJson rejects negative values, and the default builder takes the
		 * event type's default position.
		 */
		byte position;
		private byte[] imgUrl, label, msg, imgToShareLocalFilePath, msgImgToShareUrl;
		String[] requestedPackages;
		/**
		 * Chosen by filterInstalledSmartShareItems from requestedPackages; null until the item
		 * passes that filter.
		 */
		byte[] packageToActivate;
		/**
		 * getMsg sets this to true when it falls back to its fixed template. No code in this class
		 * sets it back to false.
		 */
		boolean isDefaultMsg;
		{
			this.isDefaultMsg = false;
		}

		private long msgId;

		public NormeZoAdvancedListener.NormeZoEventTypes getChannelType() {
			return channelType;
		}

		public String getImgUrl() {
			// The stored value goes through getGraphicUrl on every read, because item parsing
			// stores the raw string.
			return this.imgUrl == null ? null : new String(SdkUtils.getGraphicUrl(new String(this.imgUrl)));
		}

		public String getLabel() {
			return label == null ? null : new String(label);
		}

		public int getPosition() {
			return position;
		}

		public String getPackageToActivate() {
			return packageToActivate == null ? null : new String(packageToActivate);
		}

		String[] getRequestedPackages() {
			return requestedPackages;
		}

		String generateServerSideShortUrlForSharing() {
			// Delegates to SdkUtils.getShareAppUrl with this item's channel, without using any
			// item field other than channelType.
			return SdkUtils.getShareAppUrl(this.channelType);
		}

		String generateLongUrlForSharing(String shortUrl, long shortUrlId, byte shareIconMask) {
			// Joins the session token, auth key, a random UUID and the result of hashWithKeyPrefix
			// on the auth key and token with ';'. It then appends '|' short URL '|' short URL id
			// ';' and the same hash again, and passes the whole string with the icon mask and
			// channel to buildTrackingUrl. Any exception is logged with the channel name and gives
			// null.
			String ret = null;
			try {
				String sessionToken = SdkCore.getInstance().getSessionKey();
				String sessionTokenHash = SdkUtils.hashWithKeyPrefix(SdkCore.getInstance().getAuthKey(), sessionToken);
				ret = SdkUtils.buildTrackingUrl(sessionToken + ";" + SdkCore.getInstance().getAuthKey() + ";" + SdkUtils.randomUuid() + ";" + sessionTokenHash
						+ "|" + shortUrl + "|" + shortUrlId + ";" + sessionTokenHash, shareIconMask, this.channelType);
			} catch (Throwable t) {
				TRLogger.innerErrorLog(this.channelType.name(), t);
				ret = null;
			}
			return ret;
		}

		String getMsg() {
			// Falls back from the item message to the dialog message, then to a fixed template. If
			// neither message is set, the template is used and isDefaultMsg is set. Reading the
			// dialog configuration may build the default configuration on first use.
			byte[] msgToShare = this.msg == null ? SdkCore.getInstance().getConfiguration().getSmartShareConfiguration().getMsg() : this.msg;
			String ret = msgToShare == null ? null : new String(msgToShare);
			if (TextUtils.isEmpty(ret)) {
				ret = "Check out #[app_name] for #Android [url]";
				this.isDefaultMsg = true;
			}
			return SdkUtils.replaceAppName(ret);
		}

		public String getImgToShareLocalFilePath() {
			// Uses the item's own cached image path first, then the dialog-level path. Returns
			// null when neither is set.
			String ret = this.imgToShareLocalFilePath == null ? null : new String(this.imgToShareLocalFilePath);
			if (ret == null) {
				byte[] imgToShareLocalFilePath = SdkCore.getInstance().getConfiguration().getSmartShareConfiguration().getMsgImgToShareLocalFilePath();
				if (imgToShareLocalFilePath != null) {
					ret = new String(imgToShareLocalFilePath);
				}
			}
			return ret;
		}

		boolean isDefaultMsg() {
			return isDefaultMsg;
		}

		long getMsgId() {
			// 0 means unset and defers to the dialog's id, which is also 0 when neither level
			// provided one.
			return (msgId == 0) ? SdkCore.getInstance().getConfiguration().getSmartShareConfiguration().getMsgId() : msgId;
		}

		long getInternalMsgId() {
			// The per-item id without the dialog fallback, so 0 here means the item itself has no
			// id.
			return msgId;
		}

		long[] getHashtagsIds() {
			// A null or empty per-item array defers to the dialog-level hashtag ids, which may
			// themselves be null.
			return (this.hashtagsIds == null || this.hashtagsIds.length == 0) ? SdkCore.getInstance().getConfiguration().getSmartShareConfiguration().getHashtagsIds()
					: this.hashtagsIds;
		}

		byte[] getInternalMsgImgToShareUrl() {
			return this.msgImgToShareUrl;
		}

		/**
		 * Returns null when the object is null or empty, the channel code is invalid, the position
		 * is negative, a non-rating channel lists no packages, or an exception occurs. The dialog
		 * parser then substitutes the default item for that channel.
		 */
		static NormeZoConfiguration.NormeZoSmartShareItemConfiguration parseFromJson(JSONObject jsonObj) {
			NormeZoConfiguration.NormeZoSmartShareItemConfiguration ret = null;
			try {
				if (jsonObj != null && jsonObj.length() != 0) {
					int channelType = jsonObj.optInt(NormeZoConfiguration.NormeZoSmartShareItemConfiguration.SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE);
					if (!NormeZoAdvancedListener.NormeZoEventTypes.isValidType(channelType)) {
						TRLogger.innerErrorLog("[" + channelType + "]:" + jsonObj.toString(), new Throwable());
					} else {
						ret = new NormeZoConfiguration.NormeZoSmartShareItemConfiguration();
						ret.channelType = NormeZoAdvancedListener.NormeZoEventTypes.getById(channelType);
						String channelTitle = jsonObj.optString(SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_LABEL);
						// Without a label in the JSON, the channel's app type supplies its default
						// label.
						if (TextUtils.isEmpty(channelTitle)) {
							ret.label = ret.channelType.getAppType().getDefaultLabel();
						} else {
							ret.label = channelTitle.getBytes();
						}
						String imgUrl = jsonObj.optString(SMART_SHARE_DIALOG_CONF_CONTENT_IMG_URL);
						if (TextUtils.isEmpty(imgUrl)) {
							ret.imgUrl = null;
						} else {
							ret.imgUrl = imgUrl.getBytes();
						}
						// Narrowed to a byte, so 200 becomes -56 and the item is rejected. A
						// missing key gives position 0.
						ret.position = (byte) jsonObj.optInt(SMART_SHARE_DIALOG_CONF_CONTENT_POSITION);
						if (ret.position < 0) {
							return null;
						}

						JSONArray packageArray = jsonObj.optJSONArray(SMART_SHARE_DIALOG_CONF_CONTENT_PACKAGELIST);
						// Only the rating channel may omit its package list. It gets its app
						// type's default package appended, and the same happens when it is given
						// an empty array.
						if (packageArray == null || packageArray.length() == 0) {
							if (!NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL.equals(ret.channelType)) {
								return null;
							}
							if (packageArray == null) {
								packageArray = new JSONArray();
							}
							packageArray.put(NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL.getAppType().getDefaultPackage());
						}
						ret.requestedPackages = new String[packageArray.length()];
						for (int i = 0; i < packageArray.length(); ++i) {
							ret.requestedPackages[i] = packageArray.optString(i);
						}

						String msg = jsonObj.optString(SMART_SHARE_DIALOG_CONF_CONTENT_MSG);
						// An empty message leaves msg null, so getMsg falls back to the dialog
						// message.
						if (!TextUtils.isEmpty(msg)) {
							ret.msg = msg.getBytes();
						}
						ret.msgId = jsonObj.optLong(SMART_SHARE_DIALOG_CONF_CONTENT_MSG_ID, 0);
						JSONArray hashtagsJSONArray = jsonObj.optJSONArray(SMART_SHARE_DIALOG_CONF_CONTENT_HASHTAG_IDS);
						if (hashtagsJSONArray != null && hashtagsJSONArray.length() > 0) {
							ret.hashtagsIds = new long[hashtagsJSONArray.length()];
							for (int i = 0; i < hashtagsJSONArray.length(); ++i) {
								ret.hashtagsIds[i] = hashtagsJSONArray.optLong(i, 0);
							}
						}
						String msgToShareImgUrl = jsonObj.optString(SMART_SHARE_DIALOG_CONF_CONTENT_MSG_TO_SHARE_IMAGE_URL);
						if (TextUtils.isEmpty(msgToShareImgUrl)) {
							ret.msgImgToShareUrl = null;
						} else {
							ret.msgImgToShareUrl = msgToShareImgUrl.getBytes();
							// Same rule as at dialog level: the cached local path is looked up
							// only when an image URL and a non-zero msgId are both present.
							if (ret.msgId != 0) {
								String imgToShareLocalFilePath = SdkUtils.getCachedShareImagePath(msgToShareImgUrl, ret.msgId);
								if (!TextUtils.isEmpty(imgToShareLocalFilePath)) {
									ret.imgToShareLocalFilePath = imgToShareLocalFilePath.getBytes();
								}
							}
						}
					}
				}
			} catch (Throwable t) {
				ret = null;
				TRLogger.innerErrorLog(t);
			}
			return ret;
		}

		static NormeZoConfiguration.NormeZoSmartShareItemConfiguration createWithDefaultConfiguration(NormeZoAdvancedListener.NormeZoEventTypes channelType) {
			// Builds an item with one default package and the channel's default position and
			// label. It has no message, id, image or hashtags, so its getters fall back to the
			// dialog values.
			NormeZoConfiguration.NormeZoSmartShareItemConfiguration ret = new NormeZoConfiguration.NormeZoSmartShareItemConfiguration();
			ret.channelType = channelType;
			ret.requestedPackages = new String[] { channelType.getAppType().getDefaultPackage() };
			ret.position = ret.channelType.getDefaultSmartShareDialogPosition();
			ret.label = ret.channelType.getAppType().getDefaultLabel();
			return ret;
		}
	}
}
