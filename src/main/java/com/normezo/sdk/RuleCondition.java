/*
 * Base of all rule steps, each holding an id, a numeric type, a level and string parameters. A
 * subclass decides a match per event in matches, or, for filters, by checking state in evaluate.
 * getParam and getNumber give typed access to the parameters, and isValid lets a step reject
 * unusable ones.
 */
package com.normezo.sdk;

import java.util.Map;

/**
 * One step of a rule, read from the rule's "steps" by TaskScheduler. The steps of a rule are
 * sorted by level and the events are tried against the first remaining one; a step met is
 * removed. Filters are not met by events: each is evaluated once when the rules are loaded.
 */
abstract class RuleCondition {

	/**
	 * A step that checks a state instead of waiting for an event. Rules loaded together share the
	 * result of a filter with the same step id and type.
	 */
	abstract static class ConditionFilter extends RuleCondition {

		ConditionFilter(long stepId, short type, int level, Map<String, StepParam> params) {
			super(stepId, type, level, params);
		}

		/**
		 * TaskScheduler passes null: a filter looks at the state, not at an event.
		 */
		abstract boolean evaluate(TaskScheduler.TimedEvent<?> event);

		@Override
		boolean matches(TaskScheduler.TimedEvent<?> event) {
			// A filter's match is its evaluation, and the event, usually null, is passed through
			// unchanged.
			return evaluate(event);
		}

		boolean matches(ConditionFilter other) {
			// Two filters count as the same when step id and type agree; their levels do not
			// matter.
			return getKey() == other.getKey() && getMode() == other.getMode();
		}

		long getKey() {
			return getStepId();
		}

		short getMode() {
			return type;
		}
	}

	private long stepId;
	/**
	 * Package-visible so that subclasses can branch on the type, as StepKindFifteen does for 15
	 * and 16.
	 */
	final short type;
	private int level;
	private Map<String, StepParam> params;

	RuleCondition(long stepId, short type, int level, Map<String, StepParam> params) {
		this.stepId = stepId;
		this.type = type;
		this.level = level;
		this.params = params;
	}

	long getStepId() {
		return stepId;
	}

	int getLevel() {
		return level;
	}

	/**
	 * True when the event meets the step. The 10 s tick passes null when no event came.
	 */
	abstract boolean matches(TaskScheduler.TimedEvent<?> event);

	/**
	 * False when a parameter the step needs is missing or not a number.
	 */
	boolean isValid() {
		// The base step needs no parameters; subclasses that read them override this.
		return true;
	}

	/**
	 * True for an ActivityChange of the given type whose screen name contains the "name"
	 * parameter, when the step has one.
	 */
	boolean isScreenChange(TaskScheduler.TimedEvent<?> event, int changeType) {
		if (!(event instanceof ActivityChange) || event.getType() != changeType)
			return false;
		String name = getParam("name");
		// A case-sensitive substring test on the page's simple class name: "Main" matches
		// MainActivity but "main" does not.
		return name == null || ((ActivityChange) event).getTarget().getPage().getSimpleName().contains(name);
	}

	/**
	 * The value of the parameter, or null when the step has no such parameter.
	 */
	String getParam(String key) {
		// A step without a parameter map behaves like one with no parameters.
		StepParam param = params == null ? null : params.get(key);
		return param == null ? null : param.getValue();
	}

	/**
	 * The parameter as a whole number of at least 0, or -1 when it is missing or not one.
	 */
	long getNumber(String key) {
		try {
			// A missing value makes parseLong throw, which is caught as -1. Negatives collapse to
			// -1, so "-5" gives -1 while "30" gives 30, and callers test for >= 0.
			return Math.max(-1, Long.parseLong(getParam(key)));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
