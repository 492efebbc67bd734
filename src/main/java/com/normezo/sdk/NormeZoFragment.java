package com.normezo.sdk;

/**
 * Implemented by the host's fragments that are tracked with NormeZo.registerFragment and
 * NormeZo.unRegisterFragment.
 */
public interface NormeZoFragment {
}
