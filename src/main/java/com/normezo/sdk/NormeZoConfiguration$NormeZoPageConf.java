package com.normezo.sdk;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UI settings for one event type. Each property has a numeric code. A developer setter records its
 * code in propertiesChangedByUser, and parseFromJson then skips that property, so local settings
 * override server ones.
 */
public class NormeZoConfiguration$NormeZoPageConf {

	/**
	 * Used only to mark uiTemplateId as set by the developer. It matches no branch of the JSON
	 * property loop.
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
	private boolean allowNormeZoCustomization;
	private long confId;
	private byte uiTemplateId;
	private boolean showTopIcon;
	private byte[] topIconDrawableUrl, mainTitle, secondaryTitle, optionsSeparatorText;
	private int mainTitleTextColor, secondaryTitleTextColor, headerBGColor, selectionBGColor, bodyBGColor, defaultTextColor;
	private byte[] option1BtnText, option2BtnText, option3BtnText, option1BtnDrawableUrl, option2BtnDrawableUrl;
	private boolean option1BtnTextIsBold, option1BtnTextShowIcon, option2BtnTextIsBold, showOption2Btn, option3BtnTextIsBold, showOption3Btn;
	private int option1BtnTextColor, option1BtnBGColor, option2BtnTextColor, option2BtnBGColor, option3BtnTextColor, option3BtnBGColor;
	private Set<Long> propertiesChangedByUser;

	public NormeZoConfiguration$NormeZoPageConf(NormeZoConfiguration owner) {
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

	/**
	 * True if any property was set locally, or if server customization is switched off entirely.
	 */
	boolean isCustomizedByUser() {
		return (this.propertiesChangedByUser != null && !this.propertiesChangedByUser.isEmpty()) || (!this.allowNormeZoCustomization);
	}

	/**
	 * Applies a server payload. "id" is the configuration id and "B" is an array of {"A": property
	 * code, "B": string value}. Returns false and changes nothing when customization is off or
	 * either key is missing. Entries missing a key, unknown codes and developer-set codes are
	 * skipped, and the result is still true. An exception partway through returns false but keeps
	 * the values already applied.
	 */
	boolean parseFromJson(JSONObject uis) {
		boolean ret = false;
		try {
			if (this.allowNormeZoCustomization && uis != null && uis.has("id") && uis.has("B")) {
				JSONArray uiArray = uis.getJSONArray("B");
				this.confId = uis.getLong("id");
				if (uis.has("C")) {
					// A "C" of 0, or a value optInt cannot read as a number, leaves the template
					// unchanged. A developer-set template also blocks it.
					int tmpUiTemplateId = uis.optInt("C");
					if (tmpUiTemplateId != 0 && (this.propertiesChangedByUser == null || !this.propertiesChangedByUser.contains(INTERNAL_UI_TEMPLATE_ID))) {
						// The cast keeps only the low 8 bits, so 257 becomes 1.
						this.uiTemplateId = (byte) uis.getInt("C");
					}
				}
				for (int i = 0; i < uiArray.length(); ++i) {
					JSONObject o = uiArray.getJSONObject(i);
					if (o != null && o.has("A") && o.has("B")) {
						// A value that cannot be read as a long aborts all remaining entries
						// through the catch.
						long prop = o.getLong("A");
						String value = o.getString("B");
						if ((this.propertiesChangedByUser == null) || !this.propertiesChangedByUser.contains(prop)) {
							if (prop == SHOW_TOP_ICON_CODE) {
								this.showTopIcon = SdkUtils.isTrueString(value);
							} else if (prop == TOP_ICON_DRAWABLE_NAME) {
								// Drawable values are stored after passing through
								// SdkUtils.getGraphicUrl.
								this.topIconDrawableUrl = SdkUtils.getGraphicUrl(value);
							} else if (prop == MAIN_TITLE) {
								// Title texts get app-name substitution. Button and separator
								// texts are stored exactly as received.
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

	/**
	 * The set is created on first use. Codes are never removed, so a property stays locked against
	 * server values even if set back to its default.
	 */
	protected void updatePropertyChangedByUser(long prop) {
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

	public NormeZoConfiguration$NormeZoPageConf setOption1BtnBGColor(int option1BtnBGColor) {
		this.option1BtnBGColor = option1BtnBGColor;
		updatePropertyChangedByUser(OPTION1_BTN_BG_COLOR);
		return this;
	}

	/**
	 * Null or empty text clears the value to null but still counts as a developer change, so
	 * server text will not fill it later.
	 */
	public NormeZoConfiguration$NormeZoPageConf setOption1BtnText(String option1BtnText) {
		if (TextUtils.isEmpty(option1BtnText)) {
			this.option1BtnText = null;
		} else {
			this.option1BtnText = option1BtnText.getBytes();
		}
		updatePropertyChangedByUser(OPTION1_TEXT);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setOption1BtnTextColor(int option1BtnTextColor) {
		this.option1BtnTextColor = option1BtnTextColor;
		updatePropertyChangedByUser(OPTION1_TEXT_COLOR);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setOption1BtnTextIsBold(boolean option1BtnTextIsBold) {
		this.option1BtnTextIsBold = option1BtnTextIsBold;
		updatePropertyChangedByUser(OPTION1_TEXT_IS_BOLD);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setOption1BtnTextShowIcon(boolean option1BtnTextShowIcon) {
		this.option1BtnTextShowIcon = option1BtnTextShowIcon;
		updatePropertyChangedByUser(OPTION1_TEXT_SHOW_ICON);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setOption2BtnBGColor(int option2BtnBGColor) {
		this.option2BtnBGColor = option2BtnBGColor;
		updatePropertyChangedByUser(OPTION2_BG_COLOR);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setOption2BtnTextColor(int option2BtnTextColor) {
		this.option2BtnTextColor = option2BtnTextColor;
		updatePropertyChangedByUser(OPTION2_TEXT_COLOR);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setOption2BtnText(String option2BtnText) {
		if (TextUtils.isEmpty(option2BtnText)) {
			this.option2BtnText = null;
		} else {
			this.option2BtnText = option2BtnText.getBytes();
		}
		updatePropertyChangedByUser(OPTION2_TEXT);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setOption2BtnTextIsBold(boolean option2BtnTextIsBold) {
		this.option2BtnTextIsBold = option2BtnTextIsBold;
		updatePropertyChangedByUser(OPTION2_TEXT_IS_BOLD);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setOption3BtnBGColor(int option3BtnBGColor) {
		this.option3BtnBGColor = option3BtnBGColor;
		updatePropertyChangedByUser(OPTION3_BG_COLOR);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setOption3BtnTextColor(int option3BtnTextColor) {
		this.option3BtnTextColor = option3BtnTextColor;
		updatePropertyChangedByUser(OPTION3_TEXT_COLOR);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setOption3BtnText(String option3BtnText) {
		if (TextUtils.isEmpty(option3BtnText)) {
			this.option3BtnText = null;
		} else {
			this.option3BtnText = option3BtnText.getBytes();
		}
		updatePropertyChangedByUser(OPTION3_TEXT);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setOption3BtnTextIsBold(boolean option3BtnTextIsBold) {
		this.option3BtnTextIsBold = option3BtnTextIsBold;
		updatePropertyChangedByUser(OPTION3_TEXT_IS_BOLD);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setShowOption2Btn(boolean showOption2Btn) {
		this.showOption2Btn = showOption2Btn;
		updatePropertyChangedByUser(OPTION2_IND_SHOW);
		return this;
	}

	public NormeZoConfiguration$NormeZoPageConf setShowOption3Btn(boolean showOption3Btn) {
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

	public final NormeZoConfiguration$NormeZoPageConf setOption1BtnDrawable(String option1BtnDrawableUrl) {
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

	public final NormeZoConfiguration$NormeZoPageConf setOption2BtnDrawable(String option2BtnDrawableUrl) {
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
	 * Not recorded as a property change. Turning it off makes parseFromJson ignore server payloads
	 * altogether and makes isCustomizedByUser return true.
	 */
	public final NormeZoConfiguration$NormeZoPageConf setAllowNormeZoCustomization(boolean allowNormeZoCustomization) {
		this.allowNormeZoCustomization = allowNormeZoCustomization;
		return this;
	}

	/**
	 * Same field and same recorded code as setSelectionBGColor.
	 */
	public final NormeZoConfiguration$NormeZoPageConf setDefaultSelectedBackgroundColor(int backgroundColor) {
		this.selectionBGColor = backgroundColor;
		updatePropertyChangedByUser(SELECTION_COLOR);
		return this;
	}

	public final NormeZoConfiguration$NormeZoPageConf setShowTopIcon(boolean showTopIcon) {
		this.showTopIcon = showTopIcon;
		updatePropertyChangedByUser(SHOW_TOP_ICON_CODE);
		return this;
	}

	public final NormeZoConfiguration$NormeZoPageConf setTopIconDrawable(String topIconDrawable) {
		if (TextUtils.isEmpty(topIconDrawable)) {
			this.topIconDrawableUrl = null;
		} else {
			this.topIconDrawableUrl = topIconDrawable.getBytes();
		}
		updatePropertyChangedByUser(TOP_ICON_DRAWABLE_NAME);
		return this;
	}

	public final NormeZoConfiguration$NormeZoPageConf setMainTitle(String mainTitle) {
		if (TextUtils.isEmpty(mainTitle)) {
			this.mainTitle = null;
		} else {
			this.mainTitle = mainTitle.getBytes();
		}
		updatePropertyChangedByUser(MAIN_TITLE);
		return this;
	}

	public final NormeZoConfiguration$NormeZoPageConf setSecondaryTitle(String secondaryTitle) {
		if (TextUtils.isEmpty(secondaryTitle)) {
			this.secondaryTitle = null;
		} else {
			this.secondaryTitle = secondaryTitle.getBytes();
		}
		updatePropertyChangedByUser(SECONDARY_TITLE);
		return this;
	}

	public final NormeZoConfiguration$NormeZoPageConf setHeaderBGColor(int headerBGColor) {
		this.headerBGColor = headerBGColor;
		updatePropertyChangedByUser(HEADER_BG_COLOR);
		return this;
	}

	public final NormeZoConfiguration$NormeZoPageConf setBodyBGColor(int bodyBGColor) {
		this.bodyBGColor = bodyBGColor;
		updatePropertyChangedByUser(BODY_BG_COLOR);
		return this;
	}

	public final NormeZoConfiguration$NormeZoPageConf setDefaultTextColor(int defaultTextColor) {
		this.defaultTextColor = defaultTextColor;
		updatePropertyChangedByUser(DEFAULT_TEXT_COLOR);
		return this;
	}

	public final NormeZoConfiguration$NormeZoPageConf setMainTitleTextColor(int mainTitleTextColor) {
		this.mainTitleTextColor = mainTitleTextColor;
		updatePropertyChangedByUser(MAIN_TITLE_TEXT_COLOR);
		return this;
	}

	public final NormeZoConfiguration$NormeZoPageConf setSecondaryTitleTextColor(int secondaryTitleTextColor) {
		this.secondaryTitleTextColor = secondaryTitleTextColor;
		updatePropertyChangedByUser(SECONDARY_TITLE_TEXT_COLOR);
		return this;
	}

	public final NormeZoConfiguration$NormeZoPageConf setOptionsSeparatorText(String optionsSeparatorText) {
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

	public final NormeZoConfiguration$NormeZoPageConf setSelectionBGColor(int selectionBGColor) {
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

	/**
	 * Records INTERNAL_UI_TEMPLATE_ID so server "C" values no longer apply. No range check is
	 * done: values outside the UI_TEMPLATE_ constants are stored as given.
	 */
	public final NormeZoConfiguration$NormeZoPageConf setUiTemplateId(byte uiTemplateId) {
		this.uiTemplateId = uiTemplateId;
		updatePropertyChangedByUser(INTERNAL_UI_TEMPLATE_ID);
		return this;
	}

	/**
	 * Warms the image loader for the three network drawables. Each load has its own try block, so
	 * one failure does not stop the others.
	 */
	void prefetchNetworkDrawables() {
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
