/*
 * Forwards a click to the fragment's listener as it is at click time; if no listener is set, the
 * click is ignored.
 */
package com.valvalia.movesum.main;

import android.view.View;

class UnlockCircleClickListener implements View.OnClickListener {
  final UnlockCircleFragment fragment;

  UnlockCircleClickListener(UnlockCircleFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(View view) {
    if (fragment.listener != null) {
      fragment.listener.onUnlocked();
    }
  }
}
