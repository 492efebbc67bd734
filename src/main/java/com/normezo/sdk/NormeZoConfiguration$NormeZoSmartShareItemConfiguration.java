package com.normezo.sdk;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One channel in the smart share dialog. The message, message id, hashtags and local share image
 * fall back to the dialog-level values of the current SDK configuration when this item has none.
 */
public final class NormeZoConfiguration$NormeZoSmartShareItemConfiguration {

	static final String SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE = "A";
	static final String SMART_SHARE_DIALOG_CONF_CONTENT_POSITION = "B";
	static final String SMART_SHARE_DIALOG_CONF_CONTENT_IMG_URL = "C";
	static final String SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_LABEL = "D";
	static final String SMART_SHARE_DIALOG_CONF_CONTENT_PACKAGELIST = "E";
	static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG = "F";
	static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG_ID = "G";
	static final String SMART_SHARE_DIALOG_CONF_CONTENT_HASHTAG_IDS = "H`";
	static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG_TO_SHARE_IMAGE_URL = "I";
	NormeZoAdvancedListener$NormeZoEventTypes channelType;
	private long[] hashtagsIds;

	byte position;
	private byte[] imgUrl, label, msg, imgToShareLocalFilePath, msgImgToShareUrl;
	String[] requestedPackages;
	byte[] packageToActivate;
	boolean isDefaultMsg;
	{
		this.isDefaultMsg = false;
	}

	private long msgId;

	public NormeZoAdvancedListener$NormeZoEventTypes getChannelType() {
		return channelType;
	}

	public String getImgUrl() {
		// The raw value is stored, and graphic URL resolution is applied on every read.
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
		return SdkUtils.getShareText(this.channelType);
	}

	/**
	 * Builds the payload "token;appKey;uuid;hash|shortUrl|shortUrlId;hash", with the signed token
	 * hash appearing twice. Returns null on any exception.
	 */
	String generateLongUrlForSharing(String shortUrl, long shortUrlId, byte shortUrATShageIconMask) {
		String ret = null;
		try {
			String sessionToken = SdkCore.getInstance().getSessionToken();
			String sessionTokenHash = SdkUtils.prepend(SdkCore.getInstance().getSigningKey(), sessionToken);
			ret = SdkUtils.buildTrackingUrl(sessionToken + ";" + SdkCore.getInstance().getAppKey() + ";" + SdkUtils.randomUuid() + ";" + sessionTokenHash
					+ "|" + shortUrl + "|" + shortUrlId + ";" + sessionTokenHash, shortUrATShageIconMask, this.channelType);
		} catch (Throwable t) {
			TRLogger.innerErrorLog(this.channelType.name(), t);
			ret = null;
		}
		return ret;
	}

	/**
	 * Uses the item's message first, then the dialog's message. If both are empty, it uses the
	 * built-in template and sets isDefaultMsg. This method only ever sets the flag and never
	 * clears it.
	 */
	String getMsg() {
		byte[] msgToShare = this.msg == null ? SdkCore.getInstance().getConfiguration().getSmartShareConfiguration().getMsg() : this.msg;
		String ret = msgToShare == null ? null : new String(msgToShare);
		if (TextUtils.isEmpty(ret)) {
			ret = "Check out #[app_name] for #Android [url]";
			this.isDefaultMsg = true;
		}
		return SdkUtils.replaceAppName(ret);
	}

	public String getImgToShareLocalFilePath() {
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
		// A value of 0 means unset and defers to the dialog message id. getInternalMsgId returns
		// the item's own value.
		return (msgId == 0) ? SdkCore.getInstance().getConfiguration().getSmartShareConfiguration().getMsgId() : msgId;
	}

	long getInternalMsgId() {
		return msgId;
	}

	long[] getHashtagsIds() {
		return (this.hashtagsIds == null || this.hashtagsIds.length == 0) ? SdkCore.getInstance().getConfiguration().getSmartShareConfiguration().getHashtagsIds()
				: this.hashtagsIds;
	}

	byte[] getInternalMsgImgToShareUrl() {
		return this.msgImgToShareUrl;
	}

	/**
	 * Returns null for a null or empty object, an unknown channel type, a negative position, a
	 * non-rating channel without packages, or any exception. An empty label falls back to the
	 * channel's default label.
	 */
	static NormeZoConfiguration$NormeZoSmartShareItemConfiguration parseFromJson(JSONObject jsonObj) {
		NormeZoConfiguration$NormeZoSmartShareItemConfiguration ret = null;
		try {
			if (jsonObj != null && jsonObj.length() != 0) {
				int channelType = jsonObj.optInt(NormeZoConfiguration$NormeZoSmartShareItemConfiguration.SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE);
				if (!NormeZoAdvancedListener$NormeZoEventTypes.isValidType(channelType)) {
					TRLogger.innerErrorLog("[" + channelType + "]:" + jsonObj.toString(), new Throwable());
				} else {
					ret = new NormeZoConfiguration$NormeZoSmartShareItemConfiguration();
					ret.channelType = NormeZoAdvancedListener$NormeZoEventTypes.getById(channelType);
					String channelTitle = jsonObj.optString(SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_LABEL);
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
					// The cast keeps the low 8 bits, so positions from 128 to 255 turn negative
					// and are rejected. For example, 200 becomes -56.
					ret.position = (byte) jsonObj.optInt(SMART_SHARE_DIALOG_CONF_CONTENT_POSITION);
					if (ret.position < 0) {
						return null;
					}

					JSONArray packageArray = jsonObj.optJSONArray(SMART_SHARE_DIALOG_CONF_CONTENT_PACKAGELIST);
					if (packageArray == null || packageArray.length() == 0) {
						// Only the rating channel may omit packages. Its default package is added
						// so the installed check has an entry to record.
						if (!NormeZoAdvancedListener$NormeZoEventTypes.APP_RATE_CHANNEL.equals(ret.channelType)) {
							return null;
						}
						if (packageArray == null) {
							packageArray = new JSONArray();
						}
						packageArray.put(NormeZoAdvancedListener$NormeZoEventTypes.APP_RATE_CHANNEL.getAppType().getDefaultPackage());
					}
					ret.requestedPackages = new String[packageArray.length()];
					for (int i = 0; i < packageArray.length(); ++i) {
						ret.requestedPackages[i] = packageArray.optString(i);
					}

					String msg = jsonObj.optString(SMART_SHARE_DIALOG_CONF_CONTENT_MSG);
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
						// A cached local image is looked up only with a non-zero message id.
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

	/**
	 * Uses the channel's default package, position and label. No message data is set, so every
	 * message field comes from the dialog level.
	 */
	static NormeZoConfiguration$NormeZoSmartShareItemConfiguration createWithDefaultConfiguration(NormeZoAdvancedListener$NormeZoEventTypes channelType) {
		NormeZoConfiguration$NormeZoSmartShareItemConfiguration ret = new NormeZoConfiguration$NormeZoSmartShareItemConfiguration();
		ret.channelType = channelType;
		ret.requestedPackages = new String[] { channelType.getAppType().getDefaultPackage() };
		ret.position = ret.channelType.getDefaultSmartShareDialogPosition();
		ret.label = ret.channelType.getAppType().getDefaultLabel();
		return ret;
	}
}
