/*
 * Text span that draws and measures its range with a cached face and, when given a positive size,
 * with that text size.
 */
package com.valvalia.movesum.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class MetricAppTypeFaceSpan extends TypefaceSpan {

	private final Typeface typeface;
	private float textSize;
	
	public MetricAppTypeFaceSpan(Context context, FontFace face, float textSize) {
		super("");
		typeface = FontCache.getTypeface(context, face);
		this.textSize = textSize;
	}

	public MetricAppTypeFaceSpan(Context context, FontFace face) {
		// A size of 0 leaves the paint's own text size untouched.
		this(context, face, 0);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyToPaint(ds);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		// Measuring with the same paint changes used for drawing keeps the laid-out widths in line
		// with the drawn glyphs.
		applyToPaint(paint);
	}

	private void applyToPaint(Paint paint) {
		paint.setTypeface(typeface);
		if (textSize > 0) {
			paint.setTextSize(textSize);
		}
	}
}
