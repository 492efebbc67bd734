package com.normezo.sdk;

/**
 * Names the page (the activity or fragment class) that an event comes from.
 */
final class CallerInfo {

	private final String name;

	CallerInfo(Class<?> page) {
		this(page.getName());
	}

	CallerInfo(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	/**
	 * The class name without its package; rule keywords are matched against it.
	 */
	String getSimpleName() {
		return SdkUtils.stripPrefix(name);
	}
}
