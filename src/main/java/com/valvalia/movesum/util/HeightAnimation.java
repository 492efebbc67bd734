/*
 * Animation that changes a view's layout height toward a target height, with negative targets
 * clamped to 0.
 */
package com.valvalia.movesum.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    private View view;
    private int targetHeight;
    private int startHeight;

    public HeightAnimation(View view, int targetHeight) {
        this.view = view;
        // Starts from the view's current height, so it grows or shrinks from there.
        this.startHeight = view.getHeight();
        this.targetHeight = Math.max(0, targetHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Interpolates linearly and requests a new layout each frame, e.g. start 100, target 300
        // and interpolatedTime 0.5 give 200; the int cast rounds toward zero.
        layoutParams.height = startHeight + (int) (interpolatedTime * (targetHeight - startHeight));
        view.requestLayout();
    }

    /**
     * Returning true tells the animation framework that the view's bounds change during the run.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
