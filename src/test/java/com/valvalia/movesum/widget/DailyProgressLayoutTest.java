package com.valvalia.movesum.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.valvalia.movesum.data.FoodLogEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DailyProgressLayoutTest {

    private static boolean touch(DailyProgressLayout layout, int action, float x) {
        return layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
    }

    @Test
    public void pressingADaySelectsItsDateAndReleasingLetsGo() {
        DailyProgressLayout layout = new DailyProgressLayout(RuntimeEnvironment.getApplication(), null);
        List<FoodLogEntry> days = new ArrayList<>();
        for (int i = 2; i >= 0; i--) {
            FoodLogEntry day = new FoodLogEntry();
            day.date = LocalDate.now().minusDays(i);
            day.name = "D" + i;
            day.count = 3000 * i;
            days.add(day);
        }
        final List<Object> heard = new ArrayList<>();
        layout.setCallback(new DateSelectionListener() {
            @Override public void onDateSelected(LocalDate selectedDate) {
                heard.add(selectedDate);
            }

            @Override public void onDateReleased() {
                heard.add("released");
            }
        });
        layout.setGoalSteps(5000);
        layout.setDailyMovements(days);
        layout.layout(0, 0, 700, 200);
        layout.draw(new Canvas(Bitmap.createBitmap(700, 200, Bitmap.Config.ARGB_8888)));

        // Seven columns of 100 px: x=150 is the second day; x=650 is an empty column.
        touch(layout, MotionEvent.ACTION_DOWN, 150);
        touch(layout, MotionEvent.ACTION_UP, 150);
        assertFalse(touch(layout, MotionEvent.ACTION_DOWN, 650));
        assertEquals(Arrays.<Object>asList(days.get(1).date, "released"), heard);
    }
}
