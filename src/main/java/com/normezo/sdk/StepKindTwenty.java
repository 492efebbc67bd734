/*
 * Filter that scans the whole recorded event history on each evaluation and fails as soon as one
 * record has both this rule's event type and the result id given by "result".
 */
package com.normezo.sdk;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

import java.util.Map;

/**
 * Filter of step type 20: the user never gave the rule's event the result whose id is "result"
 * (for example 1, POSITIVE: whoever rated is not asked again).
 */
final class StepKindTwenty extends RuleCondition.ConditionFilter {

	private NormeZoEventTypes eventType;

	StepKindTwenty(long id, short type, int level, Map<String, StepParam> params, NormeZoEventTypes eventType) {
		super(id, type, level, params);
		this.eventType = eventType;
	}

	@Override
	boolean isValid() {
		return getNumber("result") >= 0;
	}

	@Override
	boolean evaluate(TaskScheduler.TimedEvent<?> event) {
		for (ActivityEvent item : ActivityEvent.getAll()) {
			if (item.getEventType() == eventType && item.getResult().getId() == getNumber("result"))
				return false;
		}
		// Reached when no record matched, which includes an empty history, so a user with no past
		// results always passes.
		return true;
	}
}
