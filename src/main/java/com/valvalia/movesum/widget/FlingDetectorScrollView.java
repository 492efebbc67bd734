/*
 * Turns a vertical fling into a bare direction sign for a ScrollListener and drops the speed. Once
 * a callback is set, the view no longer scrolls on its own after a fling.
 */
package com.valvalia.movesum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that hands its flings to a callback instead of flinging itself.
 */
public class FlingDetectorScrollView extends ScrollView {

    private ScrollListener flingCallback;

    public FlingDetectorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null brings back the ScrollView's own fling.
     */
    public void setFlingCallback(ScrollListener callback) {
        flingCallback = callback;
    }

    /**
     * A positive velocity is a fling upwards (the content moves up), reported as 1; downwards is -1.
     * Without a callback the view flings as usual.
     */
    @Override
    public void fling(int velocityY) {
        if (flingCallback != null) {
            // A velocity of exactly 0 counts as downwards (-1), because only values above 0 map to
            // 1.
            flingCallback.onScrolled(velocityY > 0 ? 1 : -1);
        } else {
            super.fling(velocityY);
        }
    }
}
