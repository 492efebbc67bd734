/*
 * A static entry point, so callers need no instance; each message goes out at debug priority.
 */
package logging.debug;

import timber.log.Timber;

/**
 * Debug log of the analytics code; hands each message on to Timber.
 */
public class Logger {

    public static void log(String message) {
        Timber.d(message);
    }
}
