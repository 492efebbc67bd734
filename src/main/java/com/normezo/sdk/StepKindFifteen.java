/*
 * Filter comparing the app's install or last update time from PackageManager with the "days"
 * parameter, branching on the step's own type.
 */
package com.normezo.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import java.util.Map;

/**
 * Filter of step types 15 and 16: at least "days" have passed since the app was installed (15) or
 * last updated (16).
 */
final class StepKindFifteen extends RuleCondition.ConditionFilter {

	StepKindFifteen(long id, short type, int level, Map<String, StepParam> params) {
		super(id, type, level, params);
	}

	@Override
	boolean isValid() {
		return getNumber("days") >= 0;
	}

	@Override
	boolean evaluate(TaskScheduler.TimedEvent<?> event) {
		try {
			Context context = SdkCore.getInstance().getContextRef().get();
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Any type other than 15 uses the last update time.
			long since = type == 15 ? info.firstInstallTime : info.lastUpdateTime;
			// With "days" 2 the gap must be at least 172800000 ms, and "days" 0 always passes.
			return SdkUtils.currentTimeMillis() - since >= getNumber("days") * DateUtils.DAY_IN_MILLIS;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup fails the filter instead of throwing.
			TRLogger.innerErrorLog(e);
			return false;
		}
	}
}
