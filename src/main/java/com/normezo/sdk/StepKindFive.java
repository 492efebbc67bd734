/*
 * Step met by a screen-end change (type 2) once the screen has been shown long enough.
 */
package com.normezo.sdk;

import android.text.format.DateUtils;

import java.util.Map;

/**
 * Step type 5: a screen stops after it was shown for at least "seconds"; with a "name"
 * parameter, a screen whose name contains it.
 */
final class StepKindFive extends RuleCondition {

	StepKindFive(long id, short type, int level, Map<String, StepParam> params) {
		super(id, type, level, params);
	}

	@Override
	boolean isValid() {
		return getNumber("seconds") >= 0;
	}

	@Override
	boolean matches(TaskScheduler.TimedEvent<?> event) {
		// The event's timestamp is compared as a duration in ms, so with "seconds" 5 it must be at
		// least 5000.
		return isScreenChange(event, 2) && event.getTimestamp() >= getNumber("seconds") * DateUtils.SECOND_IN_MILLIS;
	}
}
