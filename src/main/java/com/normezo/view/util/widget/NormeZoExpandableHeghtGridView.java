/*
 * GridView with an expanded mode that replaces the parent's height limit with the largest at-most
 * spec, so that it measures itself at the full height of its rows.
 */
package com.normezo.view.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, is as tall as all its rows, so that it does not scroll inside
 * the dialog.
 */
public class NormeZoExpandableHeghtGridView extends GridView {

    private boolean expanded;

    public NormeZoExpandableHeghtGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // The new mode takes effect only at the next measure, which requestLayout asks for.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // the largest height a measure spec can hold, so that every row is measured
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
        } else {
            // When not expanded, the parent's spec applies and the grid scrolls as usual.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
