/*
 * Stateless static helpers used across the app: blank-string checks, conversions between steps
 * walked and kcal burned, typeface spans for text, a navigation-bar check from screen sizes,
 * string joining, a date formatter and an installed-package test.
 */
package com.valvalia.movesum.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.valvalia.movesum.fonts.FontFace;
import com.valvalia.movesum.fonts.MetricAppTypeFaceSpan;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AppUtils {

    /**
     * Whitespace-only strings count as empty, e.g. "  " returns true.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Kcal burned by walking the given steps at the given body weight: 0.78078437 kcal per kg of
     * body weight for every 1250 steps. For example, 3400 steps at 75 kg burn about 159.3 kcal.
     */
    public static float stepsToCalories(int steps, float weightKg) {
        final float caloriesPer1250Steps = 0.78078437f * weightKg;
        return caloriesPer1250Steps / 1250.0f * steps;
    }

    /**
     * Inverse of stepsToCalories: the steps needed to burn the given kcal at the given body weight.
     */
    public static double caloriesToSteps(double calories, float weightKg) {
        // Same rate as stepsToCalories solved for steps, e.g. 159.3 kcal at 75 kg gives about 3400
        // steps; a weight of 0 makes the divisor 0, giving infinity, or NaN when calories is also
        // 0.
        final float caloriesPer1250Steps = 0.78078437f * weightKg;
        return 1250.0 * calories / caloriesPer1250Steps;
    }

    /**
     * Returns null for null text; otherwise the span covers the whole string and, being
     * EXCLUSIVE_INCLUSIVE, also styles text later inserted at its end.
     */
    public static CharSequence applyTypeface(Context context, FontFace face, String text) {
        MetricAppTypeFaceSpan typefaceSpan = new MetricAppTypeFaceSpan(context, face);
        SpannableStringBuilder styledTitleEntry = null;
        if (text != null) {
            styledTitleEntry = new SpannableStringBuilder(text);
            styledTitleEntry.setSpan(typefaceSpan, 0, styledTitleEntry.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return styledTitleEntry;
    }

    /**
     * True when the app's usable window is smaller than the full display in either dimension, the
     * missing space being taken by system decorations.
     */
    public static boolean hasNavigationBar(Activity activity) {
        Point windowSize = getWindowSize(activity);
        Point realScreenSize = getRealScreenSize(activity);

        return windowSize.x < realScreenSize.x
                || windowSize.y < realScreenSize.y;
    }

    private static Point getWindowSize(Context context) {
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = systemService.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    private static Point getRealScreenSize(Activity activity) {
        Point realScreenSize = new Point();

        // getRealSize exists only from API 17; older versions fall back to the decor view's size,
        // which is 0 until that view has been laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getRealSize(realScreenSize);

        } else {
            View decorView = activity.getWindow().getDecorView();

            realScreenSize.x = decorView.getWidth();
            realScreenSize.y = decorView.getHeight();
        }

        return realScreenSize;
    }

    /**
     * Returns null when the separator or array is null or the array is empty; otherwise puts the
     * separator only between items, e.g. join(", ", {"a", "b"}) gives "a, b", and a null item
     * appears as "null".
     */
    public static String join(String separator, String[] values) {
        String result;
        if (separator == null || values == null || values.length == 0) {
            result = null;
        } else {

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                final String value = values[i];
                builder.append(value);
                if (i != values.length - 1) {
                    builder.append(separator);
                }
            }

            result = builder.toString();
        }

        return result;
    }

    /**
     * Builds a new formatter for the yyyy-MM-dd pattern on each call.
     */
    public static DateTimeFormatter getDateFormatter() {
        return DateTimeFormat
                .forPattern("yyyy-MM-dd");
    }

    /**
     * Presence is detected by whether getPackageInfo throws NameNotFoundException; the
     * GET_ACTIVITIES flag only widens what would be returned.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
