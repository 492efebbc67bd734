/*
 * Button that takes its typeface from FontCache, choosing the face from the fontFace layout
 * attribute, or REGULAR when built in code.
 */
package com.valvalia.movesum.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.valvalia.movesum.R;

import util.log.Logger;

public class MetricAppButton extends Button {

	public MetricAppButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontFace face = readFontStyle(attrs);
		applyFont(face);
	}

	public MetricAppButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontFace face = readFontStyle(attrs);
		applyFont(face);
	}

	public MetricAppButton(Context context) {
		super(context);
		applyFont(FontFace.REGULAR);
	}

	public MetricAppButton applyFont(FontFace face) {
		// The layout editor preview skips asset loading and keeps the default typeface.
		if (!this.isInEditMode()) {
			Typeface typeface = FontCache.getTypeface(getContext(), face);
			if (typeface != null) {
				setTypeface(typeface);
			} else {
				// A failed load leaves the button's current typeface in place.
				Logger.log("No instance %s", face);
			}
		}
		return this;
	}

	private FontFace readFontStyle(AttributeSet attrs) {
		TypedArray obtainedAttributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MetricAppButton, 0, 0);
		// An absent attribute gives 0, which fromIndex maps to REGULAR.
		int fontIndex = obtainedAttributes.getInt(R.styleable.MetricAppButton_fontFace, 0);
		// The TypedArray must be recycled once its value has been read.
		obtainedAttributes.recycle();
		return FontCache.fromIndex(fontIndex);
	}

}
