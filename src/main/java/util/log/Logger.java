/*
 * A static debug-priority log whose arguments fill the format specifiers in the message through
 * Timber.
 */
package util.log;

import timber.log.Timber;

/**
 * Log of the font views; hands each message and its format arguments on to Timber.
 */
public class Logger {

	public static void log(String message, Object... args) {
		Timber.d(message, args);
	}
}
