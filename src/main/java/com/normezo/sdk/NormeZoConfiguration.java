package com.normezo.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds SDK-wide settings. Text values are kept as byte arrays and rebuilt into a new String on
 * every read, so callers never get the stored array. Unset texts read as "".
 */
public final class NormeZoConfiguration {

	private byte[] supportEmail = null, appName = null, shareAppUrl = null;
	private boolean useHttps = false;
	private boolean isRtl = false;
	private boolean disabledDeviceTracking = false;
	private NormeZoOnEventResultListener onEventResultListenerHardReference = null;
	private WeakReference<NormeZoOnEventResultListener> onEventResultListenerWeakReference = null;
	private Map<NormeZoAdvancedListener$NormeZoEventTypes, NormeZoConfiguration$NormeZoPageConf> uiConf;
	private Object uiConfLock = new Object();
	private volatile boolean monitorUserFeedback = false;
	private boolean supportEmailChangedByDeveloper = false;
	private int analyticsReportToSendMask = 0;
	private boolean enablePublicLogging = false;
	private boolean useLogoWatermark = true;
	private NormeZoConfiguration$NormeZoSmartShareConfiguration smartShareConfiguration = null;
	private Object smartShareConfLock = new Object();

	NormeZoConfiguration() {

	}

	/**
	 * Built lazily under smartShareConfLock so concurrent callers share one instance. Returns null
	 * if the default builder fails, and retries on the next call.
	 */
	public NormeZoConfiguration$NormeZoSmartShareConfiguration getSmartShareConfiguration() {
		synchronized (smartShareConfLock) {
			if (this.smartShareConfiguration == null) {
				this.smartShareConfiguration = NormeZoConfiguration$NormeZoSmartShareConfiguration.createDefaultSmartShareDialogConfiguration();
			}
			return smartShareConfiguration;
		}
	}

	/**
	 * A null argument resets to the default configuration. A non-null one is parsed and, if it
	 * parses, saved to the rule store together with the device locale. If parsing fails, the field
	 * is left null and the stored entry is cleared, so the next getter call builds the default.
	 */
	void setSmartShareConfiguration(JSONObject smartShareConfiguration) {
		try {
			boolean isValidConf = false;
			synchronized (smartShareConfLock) {
				if (smartShareConfiguration == null) {
					this.smartShareConfiguration = NormeZoConfiguration$NormeZoSmartShareConfiguration.createDefaultSmartShareDialogConfiguration();
					// 5 is the stored entry of the smart share configuration
					RuleStore.clear((byte) 5);
				} else {
					this.smartShareConfiguration = NormeZoConfiguration$NormeZoSmartShareConfiguration.parseFromJson(smartShareConfiguration);
				}
				if (this.smartShareConfiguration != null) {
					isValidConf = true;
				}
			}
			// Saving happens outside the lock. The locale string stored with the JSON looks like
			// "en_US".
			if (isValidConf && smartShareConfiguration != null) {
				String lang = ((Context) SdkCore.getInstance().getContextRef().get()).getResources().getConfiguration().locale.toString();
				RuleStore.save(smartShareConfiguration.toString(), (byte) 5, lang);
			} else {
				RuleStore.clear((byte) 5);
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
		return (this.appName == null) ? "" : new String(this.appName);
	}

	/**
	 * Null or empty names are ignored, so an earlier value is kept.
	 */
	void setAppName(String appName) {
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

	/**
	 * True until a developer or remote email has been set.
	 */
	public boolean isDefaultSupportMail() {
		return supportEmail == null;
	}

	public String getSupportEmail() {
		return supportEmail == null ? getDefaultSupportEmail() : new String(supportEmail);
	}

	/**
	 * Rebuilt from the app key and SDK version on every call, so it follows changes to either.
	 */
	public String getDefaultSupportEmail() {
		return String.format("inapp_feedback-%s-%s@feedback.example", SdkCore.getInstance().getAppKey(), SdkCore.getInstance().getSdkVersion());
	}

	public boolean isRtl() {
		return isRtl;
	}

	public void setRtl(boolean isRtl) {
		this.isRtl = isRtl;
	}

	/**
	 * A developer value always wins. It sets a flag that stops later remote values from replacing
	 * it. Empty input only logs an error.
	 */
	public void setSupportEmail(String supportEmail) {
		if (TextUtils.isEmpty(supportEmail)) {
			TRLogger.e("Please use valid email address for support email");
		} else {
			this.supportEmailChangedByDeveloper = true;
			this.supportEmail = supportEmail.getBytes();
		}
	}

	void setRemoteSupportEmail(String supportEmail) {
		// A remote email applies only when no email is set yet and the developer never set one.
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

	/**
	 * A live weak reference wins. Once it is cleared, the hard reference is returned, which is
	 * null whenever the weak one was set.
	 */
	public NormeZoOnEventResultListener getOnEventResultListener() {
		if (this.onEventResultListenerWeakReference != null && this.onEventResultListenerWeakReference.get() != null) {
			return this.onEventResultListenerWeakReference.get();
		}
		return this.onEventResultListenerHardReference;
	}

	public void setOnEventResultListener(NormeZoOnEventResultListener onEventResultListenerHardReference) {
		// Contexts and Applications are held weakly so the configuration does not keep them alive.
		// Other listeners are held strongly. After any non-null set, exactly one of the two fields
		// is non-null.
		if (onEventResultListenerHardReference == null) {
			this.onEventResultListenerHardReference = null;
			this.onEventResultListenerWeakReference = null;
		} else if (onEventResultListenerHardReference instanceof Context
				|| onEventResultListenerHardReference instanceof Application) {
			this.onEventResultListenerWeakReference = new WeakReference<NormeZoOnEventResultListener>(onEventResultListenerHardReference);
			this.onEventResultListenerHardReference = null;
		} else {
			this.onEventResultListenerHardReference = onEventResultListenerHardReference;
			this.onEventResultListenerWeakReference = null;
		}
	}

	String getShareAppUrl() {
		return (this.shareAppUrl == null) ? "" : new String(this.shareAppUrl);
	}

	void setShareAppUrl(String shareAppUrl) {
		if (!TextUtils.isEmpty(shareAppUrl)) {
			this.shareAppUrl = shareAppUrl.getBytes();
		}
	}

	/**
	 * The first request for an event type creates and stores a default page configuration. Later
	 * calls return that same instance, so caller edits persist.
	 */
	public NormeZoConfiguration$NormeZoPageConf getUiConfByEventType(NormeZoAdvancedListener$NormeZoEventTypes eventType) {
		synchronized (uiConfLock) {
			if (this.uiConf == null) {
				this.uiConf = new HashMap<NormeZoAdvancedListener$NormeZoEventTypes, NormeZoConfiguration$NormeZoPageConf>();
			}
			if (!this.uiConf.containsKey(eventType)) {
				this.uiConf.put(eventType, new NormeZoConfiguration$NormeZoPageConf(this));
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
}
