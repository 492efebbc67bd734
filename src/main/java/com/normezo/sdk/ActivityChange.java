package com.normezo.sdk;

/**
 * A screen (activity or fragment) that became current (type 1) or stopped (type 2), as the rule
 * steps see it.
 */
final class ActivityChange implements TaskScheduler.TimedEvent<WeakTargetRef<?>> {

	private WeakTargetRef<?> target;
	private byte type;
	private long timestamp;

	/**
	 * The timestamp is the one of the reference, when the screen was registered.
	 */
	ActivityChange(WeakTargetRef<?> target, byte type) {
		this(target, type, target.getTimestamp());
	}

	/**
	 * For a stop the callers pass how long the screen was shown.
	 */
	ActivityChange(WeakTargetRef<?> target, byte type, long timestamp) {
		this.target = target;
		this.type = type;
		this.timestamp = timestamp;
	}

	public byte getType() {
		return type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	WeakTargetRef<?> getTarget() {
		return target;
	}
}
