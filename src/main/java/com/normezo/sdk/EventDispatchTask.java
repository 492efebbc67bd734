/*
 * Runs one rule-triggered event: it confirms the SDK is still running, finds the foreground
 * activity the rule accepts, prefetches the event's drawables, waits two seconds, then acts on the
 * rule's event type. App-rate events open the event screen directly. Share and feedback events
 * first pick a package accepted by SdkUtils.canShareToPackage, record an ActivityEvent, and pass
 * the package in a Bundle; share events also pass the text and an optional image. All state is
 * read from the SdkCore singleton. Between steps the task rechecks isRunning and
 * Thread.interrupted, and when either fails it marks the SDK stopped and returns. A missing
 * package, URL, text or activity is reported through reportEventResult with INTERNAL_ERROR.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

import java.util.List;

final class EventDispatchTask implements Runnable {
	
	/**
	 * The rule that triggered this task. Its event type selects the branch in run, and
	 * launchShareEvent and launchAppTypeEvent go on only when it is the matching config subclass.
	 */
	private TapRule rule;
	
	EventDispatchTask(TapRule rule) {
		this.rule = rule;
	}

	@Override
	public void run() {
		try {
			
			// Thread.interrupted clears the interrupt flag as it reads it, so each guard that sees
			// an interrupt must act on it at once. Every guard in this class marks the SDK stopped
			// before returning.
			if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
				SdkCore.getInstance().setStopped(true);
				return;
			}
			
			Activity activity = findForegroundActivity();
			// The caller target starts as the activity and is replaced by the fragment target
			// when a fragment ref exists. That target may be null, in which case callerInfo stays
			// null.
			Object callerTarget = activity;

			if (activity != null) {
				WeakTargetRef<NormeZoFragment> fragmentRef = SdkCore.getInstance().getActiveFragment();
				if (fragmentRef != null) {
					callerTarget = fragmentRef.getTarget();
				}
			} else {
				// No eligible activity marks the SDK stopped here, but the method does not return
				// yet. It still passes the next guard before leaving at the null check, so no
				// event is recorded or launched.
				SdkCore.getInstance().setStopped(true);
			}
			
			if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
				SdkCore.getInstance().setStopped(true);
				return;
			}

			if (activity == null) {
				return;
			}
			
			if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
				SdkCore.getInstance().setStopped(true);
				return;
			}

			if (TRLogger.enabled()) {
				TRLogger.d(activity.getClass().getName() + "-" + rule.getEventType());
			}

			CallerInfo callerInfo = null;
			if (callerTarget != null) {
				callerInfo = new CallerInfo(callerTarget.getClass());
			}
			NormeZoEventTypes eventType = rule.getEventType();
			
			// getUiConfByEventType is looked up again for each record call below. A null result
			// there or here throws NullPointerException, which the outer catch logs under the
			// event type.
			SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).prefetchNetworkDrawables();
			// The pause gives the drawable prefetch time to run. An interrupt here throws
			// InterruptedException, which the catch below logs at debug level, marking the SDK
			// stopped as the checks around it do.
			Thread.sleep(2000L);
			
			if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
				SdkCore.getInstance().setStopped(true);
				return;
			}
			
			DeviceIds deviceIds = SdkCore.getInstance().getDeviceIds();

			// Event types not listed fall to default, so they get the prefetch and the delay but
			// no record and no launch.
			switch (eventType) {
			case APP_RATE_CHANNEL:
				// App-rate events need no target package. The record carries a null package, a
				// zero image timestamp and null extra ids, and the launch passes no extras, so a
				// listener activity receives null.
				ActivityEvent.record(	eventType, deviceIds, rule.getId(), callerInfo,
										SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).getConfId(),
										SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).isCustomizedByUser(),
										null, 0L, null);
				startEventActivity(eventType, null);
				break;
			case WHATSAPP_CHANNEL:
			case TWITTER_CHANNEL:
			case FACEBOOK_CHANNEL:
			case WECHAT_CHANNEL:
			case KAKAO_CHANNEL:
			case LINE_CHANNEL:
			case VK_CHANNEL:
			case KIK_CHANNEL:
			case VIBER_CHANNEL:
			case SMS_CHANNEL:
			case GOOGLE_HANGOUTS_CHANNEL:
				launchShareEvent(eventType, callerInfo, deviceIds);
				break;

			case FEEDBACK_CHANNEL:
				launchAppTypeEvent(eventType, callerInfo, deviceIds);
				break;
				
			default:
				break;
			}
		} catch (Throwable t) {
			if (t instanceof InterruptedException) {
				SdkCore.getInstance().setStopped(true);
				TRLogger.d(getClass().getName() + '-' + InterruptedException.class);
			} else {
				// Any other throwable, such as a runtime exception from a config lookup, is logged
				// under the event type's name. No event result is reported from here.
				TRLogger.innerErrorLog(rule.getEventType().name(), t);
			}
		}
	}

	/**
	 * Returns the active activity only when its ref still has a target and rule.isEligible accepts
	 * it together with the current fragment ref; otherwise returns null. startEventActivity calls
	 * this again, so an activity that changed or became ineligible during the delay and package
	 * lookups stops the launch.
	 */
	private Activity findForegroundActivity() {
		Activity activity = null;
		WeakTargetRef<Activity> activityRef = SdkCore.getInstance().getActiveActivity();
		if (activityRef != null && activityRef.getTarget() != null) {
			if (rule.isEligible(activityRef, SdkCore.getInstance().getActiveFragment())) {
				activity = activityRef.getTarget();
			}
		}
		return activity;
	}

	private void launchAppTypeEvent(NormeZoEventTypes eventType, CallerInfo callerInfo, DeviceIds deviceIds) {
		// A rule of the wrong subclass is logged with a fresh Throwable for its stack trace. The
		// event then ends with no record and no reported result.
		if (!(rule instanceof AppTypeJsonConfig)) {
			TRLogger.innerErrorLog(new Throwable());
		} else {
			final AppTypeJsonConfig appTypeRule = (AppTypeJsonConfig) rule;
			String packageName = null;

			// The first extra package that canShareToPackage accepts wins, in list order. The app
			// type's default is tried only when none does. With extras p1 and p2 where only p2
			// passes, p2 is used even if the default would also pass.
			if (appTypeRule.hasExtraPackages()) {
				for (String pkgName : appTypeRule.getExtraPackages()) {
					if (SdkUtils.canShareToPackage(SdkCore.getInstance().getContextRef().get(), pkgName)) {
						packageName = pkgName;
						break;
					}
				}
			}

			if (TextUtils.isEmpty(packageName)) {
				if (SdkUtils.canShareToPackage(SdkCore.getInstance().getContextRef().get(), appTypeRule.getAppType().getDefaultPackage())) {
					packageName = appTypeRule.getAppType().getDefaultPackage();
				}
			}

			if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
				SdkCore.getInstance().setStopped(true);
				return;
			}

			// With no usable package the event is still recorded, with a null package, before
			// INTERNAL_ERROR is reported.
			if (TextUtils.isEmpty(packageName)) {
				ActivityEvent.record(	eventType, deviceIds, rule.getId(), callerInfo,
										SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).getConfId(),
										SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).isCustomizedByUser(),
										null, 0L, null);
				SdkCore.getInstance().reportEventResult(eventType, NormeZoEventResult.INTERNAL_ERROR, NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
				try {
					// The diagnostic lists every candidate tried, with the default last. App type
					// NAME, rule id 7, extras p1 and p2 and default d give NAME:[7]:p1;p2;d;.
					final StringBuilder sBuilder = new StringBuilder(appTypeRule.getAppType().name())
															.append(":[")
															.append(rule.getId())
															.append("]:");
					if (appTypeRule.hasExtraPackages()) {
						for (String pkgName : appTypeRule.getExtraPackages()) {
							sBuilder.append(pkgName)
									.append(';');
						}
					}
					TRLogger.innerErrorLog(sBuilder.append(appTypeRule.getAppType().getDefaultPackage())
													.append(';')
													.toString());
				} catch (Throwable t) {
					TRLogger.innerErrorLog(appTypeRule.getAppType().name(), t);
				}
			} else {
				// The record is written before the guard below, so a stop at that point leaves a
				// recorded event with no launch.
				ActivityEvent.record(	eventType, deviceIds, rule.getId(), callerInfo,
										SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).getConfId(),
										SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).isCustomizedByUser(),
										packageName, 0L, null);
				if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
					SdkCore.getInstance().setStopped(true);
					return;
				}
				// The argument is only an initial capacity; this bundle holds just the package
				// name.
				final Bundle bundle = new Bundle(3);
				bundle.putString("TR_INTENT_APP_PACKAGE_NAME_PARAM", packageName);
				startEventActivity(eventType, bundle);
			}
		}
	}

	private void launchShareEvent(NormeZoEventTypes eventType, CallerInfo callerInfo, DeviceIds deviceIds) {
		if (!(rule instanceof ShareEventConfig)) {
			TRLogger.innerErrorLog(new Throwable());
		} else {
			final ShareEventConfig shareEventConf = (ShareEventConfig) rule;

			String packageName = null;

			// The package is chosen in the same order as in launchAppTypeEvent: extras first, then
			// the app type's default.
			if (shareEventConf.hasExtraPackages()) {
				for (String pkgName : shareEventConf.getExtraPackages()) {
					if (SdkUtils.canShareToPackage(SdkCore.getInstance().getContextRef().get(), pkgName)) {
						packageName = pkgName;
						break;
					}
				}
			}

			if (TextUtils.isEmpty(packageName)) {
				if (SdkUtils.canShareToPackage(SdkCore.getInstance().getContextRef().get(), shareEventConf.getAppType().getDefaultPackage())) {
					packageName = shareEventConf.getAppType().getDefaultPackage();
				}
			}

			if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
				SdkCore.getInstance().setStopped(true);
				return;
			}

			if (TextUtils.isEmpty(packageName)) {
				// This record also carries the image timestamp and extra ids, which the app-type
				// record sends as 0 and null.
				ActivityEvent.record(eventType, deviceIds, rule.getId(), callerInfo,
										SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).getConfId(),
										SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).isCustomizedByUser(),
										null, shareEventConf.getImageTimestamp(), shareEventConf.getExtraIds());
				SdkCore.getInstance().reportEventResult(eventType, NormeZoEventResult.INTERNAL_ERROR, NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
				try {
					// Unlike the app-type diagnostic, this one starts with the class name and '-'.
					final StringBuilder sBuilder = new StringBuilder(getClass().getName())
															.append('-')
															.append(shareEventConf.getAppType().name())
															.append(":[")
															.append(rule.getId())
															.append("]:");
					if (shareEventConf.hasExtraPackages()) {
						for (String pkgName : shareEventConf.getExtraPackages()) {
							sBuilder.append(pkgName)
									.append(';');
						}
					}
					TRLogger.innerErrorLog(sBuilder.append(shareEventConf.getAppType().getDefaultPackage())
													.append(';')
													.toString());
				} catch (Throwable t) {
					TRLogger.innerErrorLog(shareEventConf.getAppType().name(), t);
				}
			} else {
				if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
					SdkCore.getInstance().setStopped(true);
					return;
				}

				// Text from SdkUtils.getShareAppUrl takes precedence. A short URL is built only when
				// that text is empty, so url holds one or the other.
				String msgToShare = shareEventConf.getEventShareText();

				String url = msgToShare;
				if (TextUtils.isEmpty(msgToShare)) {
					url = shareEventConf.buildShortUrl();
				}

				// An empty URL ends the event with ERROR_SHORT_URL_NOT_GENERATED and no launch.
				// buildShortUrl returns null when it fails, which also ends up here.
				if (TextUtils.isEmpty(url)) {
					ActivityEvent.record(	eventType, deviceIds, rule.getId(), callerInfo,
											SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).getConfId(),
											SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).isCustomizedByUser(),
											packageName, shareEventConf.getImageTimestamp(), shareEventConf.getExtraIds());
					SdkCore.getInstance().reportEventResult(eventType, NormeZoEventResult.INTERNAL_ERROR, NormeZoEventSubResult.ERROR_SHORT_URL_NOT_GENERATED);
				} else {
					// formatShareText fills the url into the rule's share template. Its result is
					// checked for emptiness only after the record below.
					String shareText = shareEventConf.formatShareText(url);
					
					if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
						SdkCore.getInstance().setStopped(true);
						return;
					}

					String imageFullPath = null;
					// An image path is looked up only for a nonzero image timestamp and a package
					// in ShareConstants.imageSharePackages. Otherwise no image key goes into the
					// bundle.
					if (shareEventConf.getImageTimestamp() != 0 && ShareConstants.imageSharePackages.contains(packageName)) {
						imageFullPath = SdkUtils.getCachedShareImagePath(shareEventConf.getImageUrl(), shareEventConf.getImageTimestamp());
					}

					if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
						SdkCore.getInstance().setStopped(true);
						return;
					}
					
					// This overload also passes msgToShare, which is empty or null whenever the
					// short URL was used. The record is written even when shareText turns out
					// empty and ERROR_MSG_NULL is reported.
					ActivityEvent.record(	eventType, deviceIds, rule.getId(), callerInfo,
											SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).getConfId(),
											SdkCore.getInstance().getConfiguration().getUiConfByEventType(eventType).isCustomizedByUser(),
											packageName, shareEventConf.getImageTimestamp(), shareEventConf.getExtraIds(), msgToShare);
					
					if (TextUtils.isEmpty(shareText)) {
						SdkCore.getInstance().reportEventResult(eventType, NormeZoEventResult.INTERNAL_ERROR, NormeZoEventSubResult.ERROR_MSG_NULL);
					} else {
						// The bundle may hold four entries; the constructor argument is only an
						// initial capacity.
						final Bundle bundle = new Bundle(3);
						bundle.putString("TR_INTENT_APP_PACKAGE_NAME_PARAM", packageName);
						bundle.putInt("TR_INTENT_APP_TYPE_PARAM", shareEventConf.getAppType().getId());
						bundle.putString("TR_INTENT_TEXT_TO_SHARE_PARAM", shareText);
						if (imageFullPath != null) {
							bundle.putString("TR_INTENT_IMG_TO_SHARE_PARAM", imageFullPath);
						}
						startEventActivity(eventType, bundle);
					}
				}
			}
		}
	}

	/**
	 * Delivers the event in one of two ways. If the foreground activity implements
	 * NormeZoAdvancedListener, it gets the event directly. Otherwise the intent from
	 * SdkCore.buildIntent is started, after checking that PackageManager resolves it.
	 */
	private void startEventActivity(final NormeZoEventTypes eventType, Bundle extras) {
		try {
			Activity activity = findForegroundActivity();
			// A missing or ineligible activity at this point marks the SDK stopped without
			// reporting a result.
			if (activity == null) {
				SdkCore.getInstance().setStopped(true);
				return;
			} 
			if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
				SdkCore.getInstance().setStopped(true);
				return;
			}

			if (activity instanceof NormeZoAdvancedListener) {
				// INTERNAL_MANUAL_HANDLING is reported before the callback runs. If onNormeZoEvent
				// throws, the catch below also reports ERROR_OPENNING_ACTIVITY for the same event.
				SdkCore.getInstance().reportEventResult(eventType, NormeZoEventResult.INTERNAL_MANUAL_HANDLING);
				((NormeZoAdvancedListener)activity).onNormeZoEvent(eventType, extras);
			} else {
				Intent startMainActivityIntent = SdkCore.getInstance().buildIntent(eventType, extras);
	
				PackageManager manager = SdkCore.getInstance().getContextRef().get().getPackageManager();
				List<ResolveInfo> activities = manager.queryIntentActivities(startMainActivityIntent, 0);
				// An intent that resolves to no activity is logged and reported as
				// ERROR_ACTIVITY_NOT_FOUND, and startActivity is never called for it.
				if (activities == null || activities.isEmpty()) {
					TRLogger.innerErrorLog(	"com.normezo.view.base.NormeZoActivity not defined for "
											+ SdkCore.activityClassName);
					SdkCore.getInstance().reportEventResult(eventType, NormeZoEventResult.INTERNAL_ERROR, NormeZoEventSubResult.ERROR_ACTIVITY_NOT_FOUND);
				} else {
					if (!SdkCore.getInstance().isRunning() || Thread.interrupted()) {
						SdkCore.getInstance().setStopped(true);
						return;
					}
					
					// The intent is started from the foreground activity, not from the context
					// used for the lookup.
					activity.startActivity(startMainActivityIntent);
				}
			}
		} catch (Throwable t) {														
			// Any throw from the lookup, the callback or the start is logged and reported as
			// ERROR_OPENNING_ACTIVITY; it does not reach run's catch.
			TRLogger.innerErrorLog(eventType.name(), t);
			SdkCore.getInstance().reportEventResult(eventType, NormeZoEventResult.INTERNAL_ERROR, NormeZoEventSubResult.ERROR_OPENNING_ACTIVITY);
		}
	}

}
