package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Play services' PendingResult. The stand-ins answer at once, so it already holds its
 * result.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Ignores the timeout, which Play services waits up to.
     */
    public R await(long time, TimeUnit unit) {
        return result;
    }
}
