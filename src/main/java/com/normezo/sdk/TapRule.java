/*
 * Base of the rules built from JSON: RuleFactory picks the subclass, and loadFromJson stores the
 * id, activation delay, event type and two keyword sets. isEligible uses those sets through
 * matchesEvent to test the simple names of a registered activity and an optional fragment.
 * Conditions and event filters are set from outside; evaluateFilters checks the filters against
 * pass and fail lists shared by the caller and saves a queued event for the first failure.
 * Equality and hash use only the rule id and class.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.normezo.sdk.RuleCondition.ConditionFilter;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

abstract class TapRule {
	
	private long ruleId;
	private boolean active;
	private NormeZoEventTypes eventType;
	/**
	 * Read from "timeToActivateInSeconds"; 0 when the key is absent.
	 */
	private long timeToActivate; 
	private List<RuleCondition> conditions;
	private List<ConditionFilter> eventFilters;
	/**
	 * Null unless key "D" holds a non-empty array; then it holds that array's non-empty strings.
	 */
	private Set<String> allowedKeywords;
	/**
	 * Null unless key "E" holds a non-empty array; then it holds that array's non-empty strings.
	 */
	private Set<String> blockedKeywords;

	protected void loadFromJson(NormeZoEventTypes type, JSONObject jsonObject) {
		ruleId = jsonObject.optLong("id");
		timeToActivate = jsonObject.optLong("timeToActivateInSeconds");
		eventType = type;
		// isNull is true for both a missing key and a JSON null, so either leaves allowedKeywords
		// null.
		if (!jsonObject.isNull("D")) {
			JSONArray allowedJArry = jsonObject.optJSONArray("D");
			if (allowedJArry != null) {
				if (allowedJArry.length() > 0) {
					allowedKeywords = new HashSet<String>(allowedJArry.length());
					for (int i = 0; i < allowedJArry.length(); i++) {
						if (!TextUtils.isEmpty(allowedJArry.optString(i))) {
							allowedKeywords.add(allowedJArry.optString(i));
						}
					}
				}
			} 
		}
		
		if (!jsonObject.isNull("E")) {
			JSONArray blockedJArry = jsonObject.optJSONArray("E");
			if (blockedJArry != null) {
				if (blockedJArry.length() > 0) {
					blockedKeywords = new HashSet<String>(blockedJArry.length());
					for (int i = 0; i < blockedJArry.length(); i++) {
						if (!TextUtils.isEmpty(blockedJArry.optString(i))) {
							blockedKeywords.add(blockedJArry.optString(i));
						}
					}
				}
			}
		}
	}
	
	

	long getId() {
		return ruleId;
	}
	
	NormeZoEventTypes getEventType() {
		return eventType;
	}
	
	long getTimeToActivate() {
		return timeToActivate;
	}
	
	List<RuleCondition> getConditions() {
		return conditions;
	}
	
	void setConditions(List<RuleCondition> conditions) {
		this.conditions = conditions;
	}
	
	boolean hasConditions() {
		return conditions != null && conditions.size() != 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int the same way Long.hashCode does, keeping hashCode
		// consistent with equals.
		result = prime * result + (int) (ruleId ^ (ruleId >>> 32));
		return result;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Subclasses with the same id are not equal.
		if (getClass() != obj.getClass())
			return false;
		TapRule other = (TapRule) obj;
		if (ruleId != other.ruleId)
			return false;
		return true;
	}
	
	boolean isActive() {
		return active;
	}
	void setActive(boolean active) {
		this.active = active;
	}
	
	// Checks the event name against the allowed and blocked keyword sets
	private boolean matchesEvent(CallerInfo page) {
		boolean eventMatches = false;
		try {
			// Accepted when neither set has a keyword (each null or empty), or when every
			// non-empty set is satisfied. An allowed set needs one of its keywords in the name, and
			// a blocked set needs none. Example: name "checkout_done" with allowed {"checkout"} and
			// blocked {"done"} gives false. Exceptions count as no match.
			if ((allowedKeywords == null || allowedKeywords.isEmpty()) && (blockedKeywords == null || blockedKeywords.isEmpty()) ||
					(allowedKeywords != null && !allowedKeywords.isEmpty() && containsAny(allowedKeywords, page.getSimpleName()) && (blockedKeywords == null || blockedKeywords.isEmpty())) ||
					(allowedKeywords == null || allowedKeywords.isEmpty()) && blockedKeywords != null && !blockedKeywords.isEmpty() && !containsAny(blockedKeywords, page.getSimpleName()) ||
					(allowedKeywords != null && !allowedKeywords.isEmpty() && containsAny(allowedKeywords, page.getSimpleName()) && blockedKeywords != null && !blockedKeywords.isEmpty() && !containsAny(blockedKeywords, page.getSimpleName()))) {
				eventMatches = true;
			}
		} catch (Throwable e) {
			TRLogger.innerErrorLog(e);
		}
		if (TRLogger.enabled()) {
			TRLogger.d(page.getSimpleName() + TRLogger.LOG_MSG_SEPARATOR + "[a]" + TRLogger.LOG_MSG_SEPARATOR + eventMatches);
		}
		return eventMatches;
	}

	/**
	 * Case-sensitive substring test: keyword "Main" matches "MainActivity" but "main" does not. An
	 * empty set returns false.
	 */
	private boolean containsAny(Set<String> keywords, String name) {
		for (String keyword : keywords) {
			if (name.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	void setEventFilters(List<ConditionFilter> eventFilters) {
		this.eventFilters = eventFilters;
	}
	
	// Filters already known to pass or fail are looked up in the given lists; others are evaluated and added to the matching list
	boolean evaluateFilters(List<ConditionFilter> passedFilters, List<ConditionFilter> failedFilters) {
		// Stays true when there are no filters, so a rule without filters passes.
		boolean overallPass = true;
		if (eventFilters!=null && !eventFilters.isEmpty()) {
			for(ConditionFilter filter : eventFilters) {
				boolean knownPassed = false;
				if (passedFilters!=null) {
					for(ConditionFilter passed : passedFilters) {
						if (passed.matches(filter)) {
							knownPassed = true;
							break;
						}
					}
				}
				if (!knownPassed) {
					boolean knownFailed = false;
					if (failedFilters!=null) {
						for(ConditionFilter failed : failedFilters) {
							if (failed.matches(filter)) {
								knownFailed = true;
								break;
							}
						}
					}
					// A cached failure fails the rule without running the filter again.
					if (knownFailed) {
						overallPass = false;
					}
					else {
						// The filter is evaluated with a null argument and its result is cached in
						// the shared lists, so a later rule holding a matching filter reuses it.
						boolean evaluateFilter = filter.evaluate(null);
						overallPass &= evaluateFilter;
						if (evaluateFilter) {
							passedFilters.add(filter);
						}
						else {							
							failedFilters.add(filter);
						}
					}
				}
				if (TRLogger.enabled()) {
					// overallPass reflects every filter checked so far, not only this one.
					if (overallPass) {
						TRLogger.d(eventType + " [r] " + ruleId + " [s] " + filter.getKey() + " [t] " + filter.getMode() + " [PASS]");						
					}
					else {
						TRLogger.d(eventType + " [r] " + ruleId + " [s] " + filter.getKey() + " [t] " + filter.getMode() + " [NOT PASS]");						
					}
				}
				// Stops at the first failing filter after saving a QueuedEvent with code 3, the
				// session key, this rule id and the filter key; later filters are neither
				// evaluated nor cached.
				if (!overallPass) {
					QueuedEvent queuedEvent = new QueuedEvent(SdkCore.getInstance().getSessionKey(), ruleId, (byte) 3, filter.getKey());
					queuedEvent.save();
					break;
				}
			}
		}
		
		return overallPass;
	}
	

	/**
	 * True only when the activity reference is non-null, active and matches, and the fragment is
	 * null or matches; any exception leaves it false.
	 */
	boolean isEligible(WeakTargetRef<Activity> activity, WeakTargetRef<NormeZoFragment> fragment) {
		boolean eventMatches = false;
		try {
			boolean matchesActivity = false;
			if (activity!=null && activity.isActive()) {				
				matchesActivity = matchesEvent(activity.getPage());
			}
			boolean matchesFragment = false;
			// Evaluates as (fragment != null && matches) || fragment == null, so a missing
			// fragment counts as a match.
			if (fragment!=null && matchesEvent(fragment.getPage()) || fragment==null) {
				matchesFragment = true;
			}
			eventMatches = matchesActivity && matchesFragment;
		} catch (Throwable e) {
			TRLogger.innerErrorLog(e);
		}
		return eventMatches;
	}
	

}
