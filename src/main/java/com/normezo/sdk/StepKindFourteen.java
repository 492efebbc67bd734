/*
 * Filter that compares the "version" parameter with the installed app's version name.
 */
package com.normezo.sdk;

import java.util.Map;

/**
 * Filter of step type 14: the app's version name is "version".
 */
final class StepKindFourteen extends RuleCondition.ConditionFilter {

	StepKindFourteen(long id, short type, int level, Map<String, StepParam> params) {
		super(id, type, level, params);
	}

	@Override
	boolean isValid() {
		return getParam("version") != null;
	}

	@Override
	boolean evaluate(TaskScheduler.TimedEvent<?> event) {
		// isValid checks that the parameter is present. A version name that cannot be read comes
		// back null and fails the match.
		return getParam("version").equals(SdkUtils.getAppVersionName());
	}
}
