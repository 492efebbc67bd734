/*
 * Filter that recounts, on every evaluation, the recorded activity events of this rule's event
 * type, and passes while that count stays below "count".
 */
package com.normezo.sdk;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

import java.util.Map;

/**
 * Filter of step type 3: the rule's event was shown fewer than "count" times.
 */
final class StepKindThree extends RuleCondition.ConditionFilter {

	private NormeZoEventTypes eventType;

	StepKindThree(long id, short type, int level, Map<String, StepParam> params, NormeZoEventTypes eventType) {
		super(id, type, level, params);
		this.eventType = eventType;
	}

	@Override
	boolean isValid() {
		return getNumber("count") >= 0;
	}

	@Override
	boolean evaluate(TaskScheduler.TimedEvent<?> event) {
		int shown = 0;
		for (ActivityEvent item : ActivityEvent.getAll()) {
			if (item.getEventType() == eventType)
				shown++;
		}
		// With "count" 2 the filter passes after zero or one showing and fails from the second on;
		// with "count" 0 it never passes.
		return shown < getNumber("count");
	}
}
