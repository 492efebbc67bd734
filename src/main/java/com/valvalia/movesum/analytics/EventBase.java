package com.valvalia.movesum.analytics;

/**
 * Package-private class with no fields or methods.
 */
class EventBase {

}
