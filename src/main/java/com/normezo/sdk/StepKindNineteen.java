/*
 * Filter that checks the current local hour of day against the "from" and "to" parameters.
 */
package com.normezo.sdk;

import java.util.Calendar;
import java.util.Map;

/**
 * Filter of step type 19: the local hour, when the rules are loaded, is at least "from" and
 * below "to".
 */
final class StepKindNineteen extends RuleCondition.ConditionFilter {

	StepKindNineteen(long id, short type, int level, Map<String, StepParam> params) {
		super(id, type, level, params);
	}

	@Override
	boolean isValid() {
		return getNumber("from") >= 0 && getNumber("to") >= 0;
	}

	@Override
	boolean evaluate(TaskScheduler.TimedEvent<?> event) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// A half-open range: "from" 9 and "to" 17 pass from 9:00 to 16:59. When "from" is not
		// below "to", no hour passes.
		return hour >= getNumber("from") && hour < getNumber("to");
	}
}
