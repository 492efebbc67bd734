/*
 * Groups the kinds of custom events an app can report with a five-step scale for how each one
 * went. Result ids run 1 to 5 in declaration order. getById maps an id back to a result and
 * returns null for any other id, isValid is built on that null, and NEUTRAL is the default result.
 */
package com.normezo.sdk;

/**
 * Holds the types and results of custom events.
 */
public class NormeZoCustomEvent {
	/**
	 * The kinds of custom events that can be reported.
	 */
	
	public enum NormeZoCustomEventType {
		REPORT_INTERNAL_RATE_EVENT, SHARE_APP_TO_FACEBOOK, SHARE_APP_TO_TWITTER, 
		NEGATIVE_USER_SESSION, POSITIVE_FEEDBACK, NEGATIVE_FEEDBACK, 
		GAME_BEGIN, GAME_OVER, GAME_PAUSE, GAME_RESUME, GAME_OUT_OF_LIVES, GAME_BONUS_GIVEN, GAME_BREAK_RECORD,
		GAME_LEVEL_START, GAME_LEVEL_FAILED, GAME_LEVEL_COMPLETED,
		STORE_ENTERED, STORE_ITEM_VIEW, STORE_ITEM_BUY_INIT, STORE_ITEM_BUY_FAILED, STORE_ITEM_BUY_SUCCESS, STORE_EXIT
	}
	
	/**
	 * How positive the user's experience in a custom event was.
	 */
	public enum NormeZoCustomEventResult {
		POSITIVE(1), VERY_POSITIVE(2), NEUTRAL(3), NEGATIVE(4), VERY_NEGATIVE(5);
		
		private int id;
		NormeZoCustomEventResult(int id) {
			this.id = id;
		}
		
		int getId() {
			return this.id;
		}
		
		/**
		 * Returns null instead of a fallback, for example for 0 or 6, so callers must check
		 * isValid first or handle null.
		 */
		static NormeZoCustomEventResult getById(int id) {
			NormeZoCustomEventResult result = null;
        
			if (NormeZoCustomEventResult.POSITIVE.getId() == id) {
				result = NormeZoCustomEventResult.POSITIVE;
			} else if (NormeZoCustomEventResult.VERY_POSITIVE.getId() == id) {
				result = NormeZoCustomEventResult.VERY_POSITIVE;
			} else if (NormeZoCustomEventResult.NEGATIVE.getId() == id) {
				result = NormeZoCustomEventResult.NEGATIVE;
			} else if (NormeZoCustomEventResult.VERY_NEGATIVE.getId() == id) {
				result = NormeZoCustomEventResult.VERY_NEGATIVE;
			} else if (NormeZoCustomEventResult.NEUTRAL.getId() == id) {
				result = NormeZoCustomEventResult.NEUTRAL;
			}
			
			return result;
		}
		
		static boolean isValid(int id) {
			boolean isValid = NormeZoCustomEventResult.getById(id) != null;
			
			return isValid;
		}
		
		/**
		 * NEUTRAL sits in the middle of the scale, with id 3.
		 */
		static NormeZoCustomEventResult defaultCustomEventResult() {
			return NormeZoCustomEventResult.NEUTRAL;
		}
	}
}
