package com.valvalia.movesum.analytics;

import java.security.InvalidParameterException;

/**
 * ValidatedEvent wraps its messages in this and logs it without throwing.
 */
public class InvalidEventException extends InvalidParameterException {
    public InvalidEventException(String detailMessage) {
        super(detailMessage);
    }
}
