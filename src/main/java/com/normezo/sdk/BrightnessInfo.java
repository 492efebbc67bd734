/*
 * Holds screen brightness and its mode; -999 marks unset values.
 */
package com.normezo.sdk;

final class BrightnessInfo {
	int mode = -999;
	float brightness = -999;

	float getBrightness() {
		return brightness;
	}

	int getMode() {
		return mode;
	}
}
