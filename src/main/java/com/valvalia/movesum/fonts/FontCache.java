/*
 * Loads the app's typefaces from assets on first use and keeps one per face in a static array
 * slotted by FontFace.getIndex(), shared by the custom views and the span.
 */
package com.valvalia.movesum.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public class FontCache {

	private static final String TAG = FontCache.class.getSimpleName();

	private static final FontFace[] FONTS = {FontFace.REGULAR, FontFace.REGULAR_ITALIC, FontFace.SEMIBOLD, 
			FontFace.SEMIBOLD_ITALIC, FontFace.MEDIUM, FontFace.THIN};
	private static final Typeface[] cache = new Typeface[]{null, null, null, null, null, null};

	/**
	 * FONTS is in index order, so fromIndex(2) gives SEMIBOLD; an index outside 0..5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static FontFace fromIndex(int index) {
		return FONTS[index];
	}

	public static Typeface getTypeface(Context context, FontFace face) {
		if (cache[face.getIndex()] == null) {
			try {
				cache[face.getIndex()] = Typeface.createFromAsset(context.getAssets(), face.toString());
			} catch (Exception e) {
				Log.e(TAG, "Could not get typeface: " + e.getMessage());
			}
		}
		return cache[face.getIndex()];
	}

}
