/*
 * TextView version of the custom button, with the face taken from its own fontFace attribute, from
 * REGULAR, or from a face passed to the extra constructor, and applied through the shared
 * FontCache.
 */
package com.valvalia.movesum.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvalia.movesum.R;

import util.log.Logger;

public class MetricAppTextView extends TextView {

	@SuppressWarnings("unused")
	private static final String TAG = MetricAppTextView.class.getSimpleName();

	public MetricAppTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontFace face = readFontStyle(attrs);
		applyFont(face);
	}

	public MetricAppTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontFace face = readFontStyle(attrs);
		applyFont(face);
	}

	public MetricAppTextView(Context context) {
		super(context);
		applyFont(FontFace.REGULAR);
	}

	/**
	 * Lets code create the view with a chosen face and no XML attributes.
	 */
	public MetricAppTextView(Context context, FontFace fontFace) {
		super(context);
		applyFont(fontFace);
	}

	public MetricAppTextView applyFont(FontFace face) {
		// Skipped in the layout editor preview, where the default typeface remains; a failed load
		// is only logged.
		if (!this.isInEditMode()) {
			Typeface typeface = FontCache.getTypeface(getContext(), face);
			if (typeface != null) {
				setTypeface(typeface);
			} else {
				Logger.log("No instance " + face);
			}
		}
		return this;
	}

	private FontFace readFontStyle(AttributeSet attrs) {
		TypedArray obtainedAttributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MetricAppTextView, 0, 0);
		// A missing attribute yields 0, meaning REGULAR, and the array is recycled right after the
		// read.
		int fontIndex = obtainedAttributes.getInt(R.styleable.MetricAppTextView_fontFace, 0);
		obtainedAttributes.recycle();
		return FontCache.fromIndex(fontIndex);
	}

}
