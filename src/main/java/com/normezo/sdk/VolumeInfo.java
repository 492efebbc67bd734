/*
 * Holds music volume as a percentage and ringer mode; -999 means unset.
 */
package com.normezo.sdk;

final class VolumeInfo {
	int volume = -999;
	int ringerMode = -999;

	int getRingerMode() {
		return ringerMode;
	}

	int getVolume() {
		return volume;
	}
}
