/*
 * A TapRule subclass that adds nothing beyond calling TapRule's constructor.
 */
package com.normezo.sdk;

final class NormeZoDispatcher extends TapRule {

	NormeZoDispatcher() {
		super();
	}
	
}
