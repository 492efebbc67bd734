/*
 * Names each bundled font with its cache slot and asset file; toString gives the asset path, so
 * SEMIBOLD becomes "fonts/MetricApp-Semibold.ttf".
 */
package com.valvalia.movesum.fonts;

public enum FontFace {

	REGULAR(0, "Regular.ttf"), 
	REGULAR_ITALIC(1, "RegularItalic.ttf"), 
	SEMIBOLD(2, "Semibold.ttf"), 
	SEMIBOLD_ITALIC(3, "SemiboldItalic.ttf"), 
	MEDIUM(4, "Medium.ttf"), 
	THIN(5, "Thin.ttf");
	
	private String fileName;
	private int index;

	FontFace(int index, String fileName) {
		this.fileName = fileName;
		this.index = index;
	}

	@Override
	public String toString() {
		return "fonts/MetricApp-" + fileName;
	}
	
	public int getIndex() {
		return index;
	}
}
