/*
 * Describes the callback an SDK client implements to hear about events, together with the code
 * tables those events carry: a channel (NormeZoEventTypes), an outcome (NormeZoEventResult) and a
 * finer outcome (NormeZoEventSubResult). Each enum keeps an integer id, and its getById turns a
 * stored or passed id back into a constant. For an unknown id, getById falls back to a default
 * constant instead of throwing, so a caller that must tell an unknown id apart has to check it
 * separately, as isValidType does for channels. Each channel also links to the app type it opens
 * and to its starting slot in the smart share dialog.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.normezo.sdk.NormeZoGeneralCons.NormeZoAppType;

public interface NormeZoAdvancedListener<T extends Activity> {
	/**
	 * Receives the events of the triggering process.
	 * @param normeZoEventType the channel the event relates to
	 * @param bundle the event's parameters
	 */
	public void onNormeZoEvent(NormeZoEventTypes normeZoEventType, Bundle bundle);
	
	/**
	 * The channels an event can relate to, each with its app type and its default position in the smart share dialog.
	 */
	public enum NormeZoEventTypes {
		/**
		 * Channel ids run 1, 3 to 7 and 9 to 15, leaving 2 and 8 unassigned. The third argument
		 * gives each channel a distinct dialog slot from 1 to 13, so FACEBOOK_CHANNEL comes first
		 * and FEEDBACK_CHANNEL last. These ids are not the app type ids: TWITTER_CHANNEL is 4
		 * while NormeZoAppType.TWITTER is 1.
		 */
		APP_RATE_CHANNEL(1, NormeZoAppType.GOOGLE_PLAY, (byte) 4), FEEDBACK_CHANNEL(3, NormeZoAppType.EMAIL, (byte) 13), TWITTER_CHANNEL(4, NormeZoAppType.TWITTER, (byte) 2), FACEBOOK_CHANNEL(5, NormeZoAppType.FACEBOOK, (byte) 1), WHATSAPP_CHANNEL(6, NormeZoAppType.WHATSAPP, (byte) 3), WECHAT_CHANNEL(7, NormeZoAppType.WECHAT, (byte) 7), KAKAO_CHANNEL(9, NormeZoAppType.KAKAO, (byte) 8), VK_CHANNEL(10, NormeZoAppType.VK, (byte) 9), KIK_CHANNEL(11, NormeZoAppType.KIK, (byte) 10), LINE_CHANNEL(12, NormeZoAppType.LINE, (byte) 11), VIBER_CHANNEL(13, NormeZoAppType.VIBER, (byte) 12), SMS_CHANNEL(14, NormeZoAppType.SMS, (byte) 6), GOOGLE_HANGOUTS_CHANNEL(15, NormeZoAppType.HANGOUTS, (byte) 5); 

		private int id;
		private NormeZoAppType appType;
		private byte defaultSmartShareDialogPosition;

		NormeZoEventTypes(int id, NormeZoAppType appType, byte defaultSmartShareDialogPosition) {
			this.id = id;
			this.appType = appType;
			this.defaultSmartShareDialogPosition = defaultSmartShareDialogPosition;
		}
		
		public NormeZoAppType getAppType() {
			return this.appType;
		}

		public int getId() {
			return this.id;
		}
		
		/**
		 * Package-private, so only code in this package can read the starting slot.
		 */
		byte getDefaultSmartShareDialogPosition() {
			return this.defaultSmartShareDialogPosition;
		}

		/**
		 * Tests the known ids in turn and returns the matching channel. Any other id, such as 2 or
		 * 0, falls through to APP_RATE_CHANNEL, which is also what id 1 gives, so the result alone
		 * cannot show whether the id was known.
		 */
		public static NormeZoEventTypes getById(int id) {
			NormeZoEventTypes normeZoEventType = NormeZoEventTypes.APP_RATE_CHANNEL;

			if (id == NormeZoEventTypes.APP_RATE_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.APP_RATE_CHANNEL;
			} else if (id == NormeZoEventTypes.TWITTER_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.TWITTER_CHANNEL;
			} else if (id == NormeZoEventTypes.FACEBOOK_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.FACEBOOK_CHANNEL;
			} else if (id == NormeZoEventTypes.WHATSAPP_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.WHATSAPP_CHANNEL;
			} else if (id == NormeZoEventTypes.KAKAO_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.KAKAO_CHANNEL;
			} else if (id == NormeZoEventTypes.WECHAT_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.WECHAT_CHANNEL;
			} else if (id == NormeZoEventTypes.VK_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.VK_CHANNEL;
			} else if (id == NormeZoEventTypes.FEEDBACK_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.FEEDBACK_CHANNEL;
			} else if (id == NormeZoEventTypes.KIK_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.KIK_CHANNEL;
			} else if (id == NormeZoEventTypes.LINE_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.LINE_CHANNEL;
			} else if (id == NormeZoEventTypes.VIBER_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.VIBER_CHANNEL;
			} else if (id == NormeZoEventTypes.SMS_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.SMS_CHANNEL;
			} else if (id == NormeZoEventTypes.GOOGLE_HANGOUTS_CHANNEL.id) {
				normeZoEventType = NormeZoEventTypes.GOOGLE_HANGOUTS_CHANNEL;
			}

			return normeZoEventType;
		}

		/**
		 * Scans every constant and stops at the first match; for example 8 yields false and 15
		 * yields true. Pair it with getById when an unknown id must not be read as the app rate
		 * channel.
		 */
		public static boolean isValidType(int normeZoEventType) {
			boolean isEventValid = false;

			for (NormeZoEventTypes currNormeZoEvent : NormeZoEventTypes.values()) {
				if (currNormeZoEvent.id == normeZoEventType) {
					isEventValid = true;

					break;
				}
			}

			return isEventValid;
		}
	}

	public enum NormeZoEventResult {
		/**
		 * Negative ids mark results produced inside the SDK itself; id 2 has no constant, so
		 * getById(2) gives NONE.
		 */
		INTERNAL_MANUAL_HANDLING(-998), INTERNAL_ERROR(-999), NONE(0), POSITIVE(1), POSTPONED(3), ERROR(4), FEEDBACK(5), DISMISSED_BY_BACK_BUTTON(6), CANCELED_BY_DEVELOPER(7), DISPLAYED(8);

		private int id;

		NormeZoEventResult(int id) {
			this.id = id;
		}

		int getId() {
			return this.id;
		}

		/**
		 * True for the seven listed outcomes, which end the event. NONE, DISPLAYED and
		 * INTERNAL_MANUAL_HANDLING return false, so showing the dialog alone does not close the
		 * event.
		 */
		boolean isEventFinishedEventResult() {
			boolean isEventFinishedEventResult = false;

			switch (this) {
				case INTERNAL_ERROR:
				case POSITIVE:
				case POSTPONED:
				case ERROR:
				case FEEDBACK:
				case DISMISSED_BY_BACK_BUTTON:
				case CANCELED_BY_DEVELOPER:
					isEventFinishedEventResult = true;
					break;
				default:
					break;
			}

			return isEventFinishedEventResult;
		}

		/**
		 * Counts only outcomes the user saw: INTERNAL_ERROR, ERROR and CANCELED_BY_DEVELOPER
		 * return false here. DISPLAYED returns true, although isEventFinishedEventResult treats it
		 * as not finished.
		 */
		boolean isUserVisibleAndFinishedEventResult() {
			boolean isUserVisibleAndFinishedEventResult = false;

			switch (this) {
				case POSITIVE:
				case POSTPONED:
				case FEEDBACK:
				case DISMISSED_BY_BACK_BUTTON:
				case DISPLAYED:
					isUserVisibleAndFinishedEventResult = true;
					break;
				default:
					break;
			}

			return isUserVisibleAndFinishedEventResult;
		}

		/**
		 * Unknown ids, and 0 itself, resolve to NONE, so a missing or corrupt stored id reads as
		 * no result instead of failing.
		 */
		static NormeZoEventResult getById(int id) {
			NormeZoEventResult normeZoEventResult = NormeZoEventResult.NONE;

			if (id == NormeZoEventResult.POSITIVE.id) {
				normeZoEventResult = NormeZoEventResult.POSITIVE;
			} else if (id == NormeZoEventResult.POSTPONED.id) {
				normeZoEventResult = NormeZoEventResult.POSTPONED;
			} else if (id == NormeZoEventResult.ERROR.id) {
				normeZoEventResult = NormeZoEventResult.ERROR;
			} else if (id == NormeZoEventResult.FEEDBACK.id) {
				normeZoEventResult = NormeZoEventResult.FEEDBACK;
			} else if (id == NormeZoEventResult.DISMISSED_BY_BACK_BUTTON.id) {
				normeZoEventResult = NormeZoEventResult.DISMISSED_BY_BACK_BUTTON;
			} else if (id == NormeZoEventResult.CANCELED_BY_DEVELOPER.id) {
				normeZoEventResult = NormeZoEventResult.CANCELED_BY_DEVELOPER;
			} else if (id == NormeZoEventResult.INTERNAL_ERROR.id) {
				normeZoEventResult = NormeZoEventResult.INTERNAL_ERROR;
			} else if (id == NormeZoEventResult.DISPLAYED.id) {
				normeZoEventResult = NormeZoEventResult.DISPLAYED;
			} else if (id == NormeZoEventResult.INTERNAL_MANUAL_HANDLING.id) {
				normeZoEventResult = NormeZoEventResult.INTERNAL_MANUAL_HANDLING;
			}

			return normeZoEventResult;
		}
	}
	
	public enum NormeZoEventSubResult {
		/**
		 * Ids 9 to 20 are not assigned; ERROR_SHORT_URL_NOT_GENERATED jumps to 21.
		 */
		NONE(0), ERROR_OPENING_APPSTORE(1), ERROR_APP_PACKAGE_DOESNT_EXIST(2), TRIGGERED_ACTION_RESULT_OK(3), 
		POSITIVE(4), NEGATIVE(5), ERROR_MSG_NULL(6), ERROR_ACTIVITY_NOT_FOUND(7), ERROR_OPENNING_ACTIVITY(8), ERROR_SHORT_URL_NOT_GENERATED(21); 

		private int id;

		NormeZoEventSubResult(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}

		/**
		 * Any id without a constant, for example 9 or a negative number, maps to NONE, the same as
		 * 0.
		 */
		public static NormeZoEventSubResult getById(final int id) {
			NormeZoEventSubResult normeZoEventSubResult = NONE;

			if (id == ERROR_OPENING_APPSTORE.id) {
				normeZoEventSubResult = ERROR_OPENING_APPSTORE;
			} else if (id == ERROR_APP_PACKAGE_DOESNT_EXIST.id) {
				normeZoEventSubResult = ERROR_APP_PACKAGE_DOESNT_EXIST;
			} else if (id == TRIGGERED_ACTION_RESULT_OK.id) {
				normeZoEventSubResult = TRIGGERED_ACTION_RESULT_OK;
			} else if (id == POSITIVE.id) {
				normeZoEventSubResult = POSITIVE;
			} else if (id == NEGATIVE.id) {
				normeZoEventSubResult = NEGATIVE;
			} else if (id == ERROR_MSG_NULL.id) {
				normeZoEventSubResult = ERROR_MSG_NULL;
			} else if (id == ERROR_ACTIVITY_NOT_FOUND.id) {
				normeZoEventSubResult = ERROR_ACTIVITY_NOT_FOUND;
			} else if (id == ERROR_OPENNING_ACTIVITY.id) {
				normeZoEventSubResult = ERROR_OPENNING_ACTIVITY;
			} else if (id == ERROR_SHORT_URL_NOT_GENERATED.id) {
				normeZoEventSubResult = ERROR_SHORT_URL_NOT_GENERATED;
			}

			return normeZoEventSubResult;
		}
	}
}
