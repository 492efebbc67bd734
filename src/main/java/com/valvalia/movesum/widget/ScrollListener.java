/*
 * Receives only the sign of a fling, never its speed.
 */
package com.valvalia.movesum.widget;

/**
 * Told by FlingDetectorScrollView of a fling: a direction above 0 is upwards, below 0 downwards.
 */
public interface ScrollListener {

    void onScrolled(int direction);
}
