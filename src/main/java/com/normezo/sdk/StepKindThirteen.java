/*
 * Filter that passes while the device's Android API level is at least the step's "sdk" parameter;
 * the event itself is ignored.
 */
package com.normezo.sdk;

import android.os.Build;

import java.util.Map;

/**
 * Filter of step type 13: the device runs Android API level "sdk" or later.
 */
final class StepKindThirteen extends RuleCondition.ConditionFilter {

	StepKindThirteen(long id, short type, int level, Map<String, StepParam> params) {
		super(id, type, level, params);
	}

	@Override
	boolean isValid() {
		return getNumber("sdk") >= 0;
	}

	@Override
	boolean evaluate(TaskScheduler.TimedEvent<?> event) {
		// With "sdk" 21, a device on level 23 passes and one on level 19 does not.
		return Build.VERSION.SDK_INT >= getNumber("sdk");
	}
}
