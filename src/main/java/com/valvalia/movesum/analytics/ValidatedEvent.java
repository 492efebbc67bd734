package com.valvalia.movesum.analytics;

import com.crashlytics.android.Crashlytics;

public abstract class ValidatedEvent {
    /**
     * Logs a non-fatal exception to Crashlytics instead of throwing, so building an event does not
     * fail here.
     */
    protected void reportError(String error) {
        Crashlytics.logException(new InvalidEventException(error));
    }
}
