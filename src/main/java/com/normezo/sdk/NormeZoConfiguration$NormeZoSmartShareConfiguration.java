package com.normezo.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Smart share dialog settings. Holds the channel items to show, in position order and limited to
 * those usable on this device, plus optional styling and message data. Keys are one-letter JSON
 * codes. "A" and "B" mean different things at the top level and inside the "B" object.
 */
public final class NormeZoConfiguration$NormeZoSmartShareConfiguration {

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
	private NormeZoConfiguration$NormeZoSmartShareItemConfiguration items[];
	private long msgId;
	private byte maxNumOfItemsInShareBar;
	private long[] hashtagsIds;
	{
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
	 * Returns null when the JSON is null, its "A" array is missing or empty, no item passes the
	 * installed check, or anything throws. The "B" object is optional. Without it, colors stay 0
	 * and texts stay null.
	 */
	static NormeZoConfiguration$NormeZoSmartShareConfiguration parseFromJson(JSONObject jsonObj) {
		NormeZoConfiguration$NormeZoSmartShareConfiguration ret = null;
		try {
			if (jsonObj != null) {
				JSONArray contentArray = jsonObj.optJSONArray(SMART_SHARE_DIALOG_CONF_CONTENT);
				if (contentArray != null && contentArray.length() != 0) {
					ret = new NormeZoConfiguration$NormeZoSmartShareConfiguration();
					List<NormeZoConfiguration$NormeZoSmartShareItemConfiguration> items = new ArrayList<NormeZoConfiguration$NormeZoSmartShareItemConfiguration>();
					for (int i = 0; i < contentArray.length(); ++i) {
						JSONObject o = contentArray.optJSONObject(i);
						if (o == null) {
							TRLogger.innerErrorLog("[" + i + "]:" + jsonObj.toString(), new Throwable());
						} else {
							int channelType = o.optInt(NormeZoConfiguration$NormeZoSmartShareItemConfiguration.SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE);
							// Entries with an unknown channel type are logged and dropped.
							if (!NormeZoAdvancedListener$NormeZoEventTypes.isValidType(channelType)) {
								TRLogger.innerErrorLog("[" + i + "]:[" + channelType + "]:" + jsonObj.toString(), new Throwable());
							} else {
								NormeZoConfiguration$NormeZoSmartShareItemConfiguration item = NormeZoConfiguration$NormeZoSmartShareItemConfiguration.parseFromJson(o);
								// A valid channel whose item fails to parse, for example one with
								// a negative position, is replaced by that channel's default item
								// rather than dropped.
								if (item == null) {
									TRLogger.innerErrorLog("[" + i + "]:[" + channelType + "]:" + jsonObj.toString(), new Throwable());
									item = NormeZoConfiguration$NormeZoSmartShareItemConfiguration.createWithDefaultConfiguration(NormeZoAdvancedListener$NormeZoEventTypes.getById(channelType));
								}
								items.add(item);
							}
						}
					}

					// Reached only if every entry was malformed or had an unknown channel type. In
					// that case every channel's default item is used.
					if (items.isEmpty()) {
						items.addAll(generateDefaultShareItemsConf());
					}
					if (items.isEmpty()) {
						ret = null;
						TRLogger.innerErrorLog(new Throwable());
					} else {
						// Items with no usable package are dropped, and the rest are sorted by
						// position.
						List<NormeZoConfiguration$NormeZoSmartShareItemConfiguration> tmp = filterInstalledSmartShareItems(items);
						if (tmp == null || tmp.isEmpty()) {
							ret = null;
							TRLogger.innerErrorLog(new Throwable());
						} else {
							ret.items = new NormeZoConfiguration$NormeZoSmartShareItemConfiguration[tmp.size()];
							for (int i = 0; i < tmp.size(); ++i) {
								ret.items[i] = tmp.get(i);
							}

							JSONObject uiAndMetadataJSONObj = jsonObj.optJSONObject(SMART_SHARE_DIALOG_CONF_UI_AND_METADATA);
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
								if (!TextUtils.isEmpty(msg)) {
									ret.msg = msg.getBytes();
								}
								ret.msgId = uiAndMetadataJSONObj.optLong(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_ID, 0);
								String msgImgUrl = uiAndMetadataJSONObj.optString(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_IMG_URL);
								if (TextUtils.isEmpty(msgImgUrl)) {
									ret.msgImgToShareUrl = null;
								} else {
									ret.msgImgToShareUrl = msgImgUrl.getBytes();
									// A cached local image is looked up only when a non-zero
									// message id exists, since the id is passed to the lookup.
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
										// Entries that are not numbers become 0.
										ret.hashtagsIds[i] = hashtagsJSONArray.optLong(i, 0);
									}
								}
								// The cast keeps the low 8 bits, so 200 becomes -56. The setter's
								// clamp to zero is not applied here.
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
	 * For each item, the first usable requested package becomes packageToActivate and the item is
	 * kept once. Items with no usable package are dropped. Items are modified in place. For the
	 * rating channel, any market intent makes its first listed package the chosen one.
	 */
	private static List<NormeZoConfiguration$NormeZoSmartShareItemConfiguration> filterInstalledSmartShareItems(List<NormeZoConfiguration$NormeZoSmartShareItemConfiguration> items) {
		List<NormeZoConfiguration$NormeZoSmartShareItemConfiguration> ret = new ArrayList<NormeZoConfiguration$NormeZoSmartShareItemConfiguration>();
		for (NormeZoConfiguration$NormeZoSmartShareItemConfiguration item : items) {
			for (String p : item.requestedPackages) {
				// the rating channel only needs a market app, the others need the target package
				if (NormeZoAdvancedListener$NormeZoEventTypes.APP_RATE_CHANNEL.equals(item.channelType)
						? SdkUtils.getMarketIntent() != null
						: SdkUtils.canShareToPackage((Context) SdkCore.getInstance().getContextRef().get(), p)) {
					item.packageToActivate = p.getBytes();
					ret.add(item);
					break;
				}
			}
		}

		if (!ret.isEmpty()) {
			Collections.sort(ret, new NormeZoConfiguration$NormeZoSmartShareConfiguration$1());
		}
		return ret;
	}

	/**
	 * Unlike parseFromJson, this keeps a configuration with an empty item array when nothing
	 * usable is installed. It returns null only on an exception or when there are no channel
	 * types.
	 */
	static NormeZoConfiguration$NormeZoSmartShareConfiguration createDefaultSmartShareDialogConfiguration() {
		NormeZoConfiguration$NormeZoSmartShareConfiguration ret = null;
		try {
			List<NormeZoConfiguration$NormeZoSmartShareItemConfiguration> items = new ArrayList<NormeZoConfiguration$NormeZoSmartShareItemConfiguration>();
			items.addAll(generateDefaultShareItemsConf());
			if (items.isEmpty()) {
				TRLogger.innerErrorLog(new Throwable());
			} else {
				List<NormeZoConfiguration$NormeZoSmartShareItemConfiguration> tmp = filterInstalledSmartShareItems(items);
				if (tmp == null || tmp.isEmpty()) {
					TRLogger.innerErrorLog(new Throwable());
					if (tmp == null) {
						tmp = Collections.emptyList();
					}
				}
				ret = new NormeZoConfiguration$NormeZoSmartShareConfiguration();
				ret.items = new NormeZoConfiguration$NormeZoSmartShareItemConfiguration[tmp.size()];
				for (int i = 0; i < tmp.size(); ++i) {
					ret.items[i] = tmp.get(i);
				}
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
			ret = null;
		}
		return ret;
	}

	/**
	 * One default item per event type, in enum order. Sorting happens later, in the filter.
	 */
	static List<NormeZoConfiguration$NormeZoSmartShareItemConfiguration> generateDefaultShareItemsConf() {
		List<NormeZoConfiguration$NormeZoSmartShareItemConfiguration> items = new ArrayList<NormeZoConfiguration$NormeZoSmartShareItemConfiguration>();
		for (NormeZoAdvancedListener$NormeZoEventTypes type : NormeZoAdvancedListener$NormeZoEventTypes.values()) {
			items.add(NormeZoConfiguration$NormeZoSmartShareItemConfiguration.createWithDefaultConfiguration(type));
		}
		return items;
	}

	public NormeZoConfiguration$NormeZoSmartShareItemConfiguration[] getItems() {
		return items;
	}

	public int getBgColor() {
		return bgColor;
	}

	public NormeZoConfiguration$NormeZoSmartShareConfiguration setBgColor(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	/**
	 * An empty array reads as null, the same as unset.
	 */
	public String getBgImgUrl() {
		return bgImgUrl == null || bgImgUrl.length == 0 ? null : new String(bgImgUrl);
	}

	public String getShareAllItemImgUrl() {
		return shareAllItemImgUrl == null || shareAllItemImgUrl.length == 0 ? null : new String(shareAllItemImgUrl);
	}

	public NormeZoConfiguration$NormeZoSmartShareConfiguration setBgImgUrl(String bgImgUrl) {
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

	public NormeZoConfiguration$NormeZoSmartShareConfiguration setFontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public NormeZoConfiguration$NormeZoSmartShareConfiguration setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		return this;
	}

	public String getMainTitle() {
		return mainTitle == null ? null : new String(mainTitle);
	}

	public NormeZoConfiguration$NormeZoSmartShareConfiguration setMainTitle(String mainTitle) {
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

	public NormeZoConfiguration$NormeZoSmartShareConfiguration setMaintTitleColor(int maintTitleColor) {
		this.maintTitleColor = maintTitleColor;
		return this;
	}

	byte[] getMsg() {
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
		return this.msgImgToShareLocalFilePath;
	}

	public NormeZoConfiguration$NormeZoSmartShareConfiguration setMaxNumOfItemsInShareBar(byte maxNumOfItemsInShareBar) {
		// Zero and negative values are stored as 0.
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
