package com.valvalia.movesum.packs;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards unlock button clicks to onUnlockClicked; the debouncing base drops repeat clicks until
 * it re-enables itself, and the binder is only stored.
 */
class UnlockClickListener extends DebouncingOnClickListener {
  final PackCommunicationActivity$$ViewBinder binder;
  final PackCommunicationActivity target;

  UnlockClickListener(PackCommunicationActivity$$ViewBinder binder, PackCommunicationActivity target) {
    this.binder = binder;
    this.target = target;
  }

  @Override public void doClick(View view) {
    target.onUnlockClicked();
  }
}
