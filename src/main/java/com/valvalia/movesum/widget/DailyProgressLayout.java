/*
 * Custom view drawing up to seven day columns. The setters store the goal, the day list and the
 * graph flag and ask for a redraw or relayout. onMeasure sizes the view from a label band plus an
 * optional graph band, and onDraw gives each day one seventh of the width. A touch maps its x
 * position to a column and passes that day's date to the DateSelectionListener, with a release
 * call when the touch ends.
 */
package com.valvalia.movesum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvalia.movesum.data.FoodLogEntry;
import com.valvalia.movesum.fonts.FontCache;
import com.valvalia.movesum.fonts.FontFace;

import java.util.ArrayList;
import java.util.List;

/**
 * The days of the current streak round, oldest first, one column each out of seven: a bar of the
 * day's steps against the goal (the line on top) and the day's label below. Pressing a column
 * selects its day until the touch ends.
 */
public class DailyProgressLayout extends View {

    /**
     * The width is always split into seven, however many days there are, and days beyond the
     * seventh are never drawn.
     */
    private static final int DAYS = 7;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private List<FoodLogEntry> days = new ArrayList<>();
    private int goalSteps;
    private boolean drawGraphs = true;
    private DateSelectionListener callback;
    /**
     * Set only when a down was accepted, so up or cancel release only touches this view took.
     */
    private boolean pressed;

    public DailyProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.WHITE);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(12 * density);
        labelPaint.setTypeface(FontCache.getTypeface(context, FontFace.SEMIBOLD));
    }

    public void setGoalSteps(int goalSteps) {
        this.goalSteps = goalSteps;
        invalidate();
    }

    /**
     * Without graphs only the labels are drawn, and the view is only as tall as they are.
     */
    public void setDrawGraphs(boolean drawGraphs) {
        this.drawGraphs = drawGraphs;
        // requestLayout is needed because the height in onMeasure depends on this flag.
        requestLayout();
        invalidate();
    }

    public void setDailyMovements(List<FoodLogEntry> days) {
        this.days = days;
        // The list is kept by reference, not copied, so later changes to it appear when the view
        // next draws.
        invalidate();
    }

    public void setCallback(DateSelectionListener callback) {
        this.callback = callback;
    }

    private float labelHeight() {
        return 24 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With density 2 the height is 48 px of labels plus 192 px of graph, 240 px in all, or 48
        // px without graphs; resolveSize lets the parent's spec cap it.
        int height = (int) (labelHeight() + (drawGraphs ? 96 * density : 0));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float column = getWidth() / (float) DAYS;
        float graphBottom = getHeight() - labelHeight();
        float top = 2 * density;

        if (drawGraphs) {
            // The goal line; a day that reached the goal fills its column up to it.
            barPaint.setAlpha(128);
            canvas.drawRect(0, top, getWidth(), top + density, barPaint);
        }

        for (int i = 0; i < days.size() && i < DAYS; i++) {
            FoodLogEntry day = days.get(i);
            float center = column * i + column / 2;
            // A goal of 0 or less draws no bars, which also keeps the division below from dividing
            // by zero.
            if (drawGraphs && goalSteps > 0) {
                // For example, width 700, height 240 and density 2 give columns of 100 px and a
                // graph from y 4 to 192; day 2 with 5,000 of 10,000 steps has share 0.5, so its
                // bar spans x 225 to 275 and y 98 to 192.
                float share = Math.min(1f, day.count / (float) goalSteps);
                barPaint.setAlpha(255);
                canvas.drawRect(center - column / 4, graphBottom - share * (graphBottom - top),
                        center + column / 4, graphBottom, barPaint);
            }
            // The label is centred on its column, with its baseline a third of the label band
            // above the bottom: y 224 in the example.
            canvas.drawText(day.name, center, getHeight() - labelHeight() / 3, labelPaint);
        }
    }

    /**
     * Down on a drawn day selects it; the end of that touch (up or cancel) releases it. Touches
     * on an empty column are not taken.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // An x of 250 on a 700 px view gives index 2; an index past the last day refuses
                // the touch.
                int index = (int) (event.getX() / (getWidth() / (float) DAYS));
                if (callback == null || index >= days.size()) {
                    // Returning false on down means the rest of this gesture is not delivered to
                    // this view.
                    return false;
                }
                pressed = true;
                callback.onDateSelected(days.get(index).date);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pressed) {
                    return false;
                }
                pressed = false;
                callback.onDateReleased();
                return true;
            default:
                // Moves and other actions are consumed only while an accepted press lasts.
                return pressed;
        }
    }
}
