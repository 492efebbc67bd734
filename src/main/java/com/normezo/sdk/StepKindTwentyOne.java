/*
 * Filter that counts the recorded events carrying this rule's id and passes while that number is
 * below "count".
 */
package com.normezo.sdk;

import java.util.Map;

/**
 * Filter of step type 21: the rule fired fewer than "count" times.
 */
final class StepKindTwentyOne extends RuleCondition.ConditionFilter {

	private long ruleId;

	StepKindTwentyOne(long id, short type, int level, Map<String, StepParam> params, long ruleId) {
		super(id, type, level, params);
		this.ruleId = ruleId;
	}

	@Override
	boolean isValid() {
		return getNumber("count") >= 0;
	}

	@Override
	boolean evaluate(TaskScheduler.TimedEvent<?> event) {
		int fired = 0;
		for (ActivityEvent item : ActivityEvent.getAll()) {
			if (item.getRuleId() == ruleId)
				fired++;
		}
		// With "count" 1 the rule can fire once: zero records pass, and one record fails.
		return fired < getNumber("count");
	}
}
