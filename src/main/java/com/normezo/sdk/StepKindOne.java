/*
 * Matches rule steps of type 1 by handing every scheduled event to RuleCondition's shared
 * screen-change check; it keeps no state, so each qualifying event matches again.
 */
package com.normezo.sdk;

import java.util.Map;

/**
 * Step type 1: a screen becomes current; with a "name" parameter, a screen whose name
 * contains it.
 */
final class StepKindOne extends RuleCondition {

	StepKindOne(long id, short type, int level, Map<String, StepParam> params) {
		super(id, type, level, params);
	}

	@Override
	boolean matches(TaskScheduler.TimedEvent<?> event) {
		return isScreenChange(event, 1);
	}
}
