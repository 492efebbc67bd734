/*
 * Holds battery readings; -999 marks any value the intent lacked.
 */
package com.normezo.sdk;

final class BatteryInfo {
	int level = -999;
	int status = -999;
	int plugged = -999;

	int getLevel() {
		return level;
	}

	int getStatus() {
		return status;
	}

	int getPlugged() {
		return plugged;
	}
}
