package com.valvalia.movesum.main;

/**
 * Callback when the unlock circle is clicked
 */
public interface UnlockCallback {
  /**
   * Called through UnlockCircleFragment.listener when it is not null.
   */
  void onUnlocked();
}
