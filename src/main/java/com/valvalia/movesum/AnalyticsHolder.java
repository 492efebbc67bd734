package com.valvalia.movesum;

/**
 * Holds no members and cannot be subclassed.
 */
public final class AnalyticsHolder {
}
