/*
 * Timer step that starts its clock on its first match attempt and is met by the first event or
 * tick once "seconds" have elapsed.
 */
package com.normezo.sdk;

import android.text.format.DateUtils;

import java.util.Map;

/**
 * Step type 9: "seconds" have passed since the step was first tried, that is since the steps
 * before it were met; any event or tick then meets it.
 */
final class StepKindNine extends RuleCondition {

	/**
	 * 0 means not started; the first matches call sets it to the current time.
	 */
	private long start;

	StepKindNine(long id, short type, int level, Map<String, StepParam> params) {
		super(id, type, level, params);
	}

	@Override
	boolean isValid() {
		return getNumber("seconds") >= 0;
	}

	@Override
	boolean matches(TaskScheduler.TimedEvent<?> event) {
		if (start == 0)
			start = SdkUtils.currentTimeMillis();
		// With "seconds" 30 the first attempt usually fails and an attempt 30 s later passes;
		// "seconds" 0 passes at once.
		return SdkUtils.currentTimeMillis() - start >= getNumber("seconds") * DateUtils.SECOND_IN_MILLIS;
	}
}
