/*
 * Counts qualifying screen changes across events and matches once the running total reaches the
 * step's "count" parameter.
 */
package com.normezo.sdk;

import java.util.Map;

/**
 * Step type 6: screens became current "count" times; with a "name" parameter, screens whose
 * name contains it.
 */
final class StepKindSix extends RuleCondition {

	/**
	 * Grows by one for each qualifying screen change and is never reset here, so with "count" 3
	 * the third change matches, and so does every later one.
	 */
	private long seen;

	StepKindSix(long id, short type, int level, Map<String, StepParam> params) {
		super(id, type, level, params);
	}

	@Override
	boolean isValid() {
		return getNumber("count") > 0;
	}

	@Override
	boolean matches(TaskScheduler.TimedEvent<?> event) {
		return isScreenChange(event, 1) && ++seen >= getNumber("count");
	}
}
