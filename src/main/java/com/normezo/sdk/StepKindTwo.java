/*
 * Matches rule steps of type 2 through RuleCondition's shared screen-change check, passing 2 as
 * its second argument where StepKindOne passes 1.
 */
package com.normezo.sdk;

import java.util.Map;

/**
 * Step type 2: a screen stops; with a "name" parameter, a screen whose name contains it.
 */
final class StepKindTwo extends RuleCondition {

	StepKindTwo(long id, short type, int level, Map<String, StepParam> params) {
		super(id, type, level, params);
	}

	@Override
	boolean matches(TaskScheduler.TimedEvent<?> event) {
		return isScreenChange(event, 2);
	}
}
