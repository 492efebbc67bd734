package com.valvalia.movesum.settings;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.valvalia.movesum.R;
import com.valvalia.movesum.fonts.FontFace;
import com.valvalia.movesum.util.AppUtils;

public class MetricAppPreferenceCategory extends PreferenceCategory {

    public MetricAppPreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceCategoryStyle);
    }

    public MetricAppPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passes the text of getTitle() through applyTypeface with FontFace.MEDIUM; getTitle() must be
        // non-null here, or toString throws.
        setTitle(AppUtils.applyTypeface(context, FontFace.MEDIUM, getTitle().toString()));
    }

}
