/*
 * Uses the same screen-change check as StepKindOne, narrowed to changes whose target's target is a
 * NormeZoFragment.
 */
package com.normezo.sdk;

import java.util.Map;

/**
 * Step type 22: a fragment screen becomes current; with a "name" parameter, one whose name
 * contains it.
 */
final class StepKindTwentyTwo extends RuleCondition {

	StepKindTwentyTwo(long id, short type, int level, Map<String, StepParam> params) {
		super(id, type, level, params);
	}

	@Override
	boolean matches(TaskScheduler.TimedEvent<?> event) {
		// The cast to ActivityChange runs only after isScreenChange returned true, because &&
		// skips its right side when the left side is false.
		return isScreenChange(event, 1) && ((ActivityChange) event).getTarget().getTarget() instanceof NormeZoFragment;
	}
}
