/*
 * Filter on the rule's event type: it scans every stored ActivityEvent for the newest one of that
 * type and compares its age with "days".
 */
package com.normezo.sdk;

import android.text.format.DateUtils;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

import java.util.Map;

/**
 * Filter of step type 4: the rule's event was last shown at least "days" ago, or never.
 */
final class StepKindFour extends RuleCondition.ConditionFilter {

	private NormeZoEventTypes eventType;

	StepKindFour(long id, short type, int level, Map<String, StepParam> params, NormeZoEventTypes eventType) {
		super(id, type, level, params);
		this.eventType = eventType;
	}

	@Override
	boolean isValid() {
		return getNumber("days") >= 0;
	}

	@Override
	boolean evaluate(TaskScheduler.TimedEvent<?> event) {
		// Stays 0 when the event was never shown, so the age is the whole clock value and any
		// "days" passes.
		long last = 0;
		for (ActivityEvent item : ActivityEvent.getAll()) {
			if (item.getEventType() == eventType)
				last = Math.max(last, item.getTimestamp());
		}
		// For example, "days" 3 needs at least 259200000 ms since the last showing.
		return SdkUtils.currentTimeMillis() - last >= getNumber("days") * DateUtils.DAY_IN_MILLIS;
	}
}
