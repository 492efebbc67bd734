package com.valvalia.movesum.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlingDetectorScrollViewTest {

    private static void swipe(View view, float fromY, float toY) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            int action = i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, action, 100, fromY + (toY - fromY) * i / 4, 0));
        }
    }

    @Test
    public void flingUpOpensAndFlingDownCloses() {
        FlingDetectorScrollView view = new FlingDetectorScrollView(RuntimeEnvironment.getApplication(), null);
        View content = new View(view.getContext());
        content.setMinimumHeight(2000);
        view.addView(content);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.scrollTo(0, 600);
        final List<Integer> directions = new ArrayList<>();
        view.setFlingCallback(directions::add);

        // Above 0 is what the app's ScrollStateListener turns into expandPanel, else collapsePanel.
        swipe(view, 700, 200);
        swipe(view, 200, 700);
        assertEquals(Arrays.asList(1, -1), directions);
    }
}
