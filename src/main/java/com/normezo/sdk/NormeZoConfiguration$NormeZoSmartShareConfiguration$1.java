package com.normezo.sdk;

import java.util.Comparator;

class NormeZoConfiguration$NormeZoSmartShareConfiguration$1 implements
		Comparator<NormeZoConfiguration$NormeZoSmartShareItemConfiguration> {

	@Override
	public int compare(NormeZoConfiguration$NormeZoSmartShareItemConfiguration obj1,
			NormeZoConfiguration$NormeZoSmartShareItemConfiguration obj2) {
		// Sorts items by ascending position for filterInstalledSmartShareItems.
		return obj1.position < obj2.position ? -1 : 1;
	}
}
