/*
 * Filter that passes when the default locale's language equals the step's "language" parameter.
 */
package com.normezo.sdk;

import java.util.Locale;
import java.util.Map;

/**
 * Filter of step type 18: the device language is "language" (an ISO 639 code such as "en").
 */
final class StepKindEighteen extends RuleCondition.ConditionFilter {

	StepKindEighteen(long id, short type, int level, Map<String, StepParam> params) {
		super(id, type, level, params);
	}

	@Override
	boolean isValid() {
		return getParam("language") != null;
	}

	@Override
	boolean evaluate(TaskScheduler.TimedEvent<?> event) {
		// Exact, case-sensitive comparison with the lowercase code the locale reports: "en"
		// matches, while "EN" or "en_US" does not.
		return Locale.getDefault().getLanguage().equals(getParam("language"));
	}
}
