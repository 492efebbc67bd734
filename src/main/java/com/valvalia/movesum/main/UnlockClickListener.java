/*
 * Debounced click handler forwarding each accepted click to MainActivity.onUnlockClicked; quick
 * repeat taps inside the debounce window are dropped instead of calling twice.
 */
package com.valvalia.movesum.main;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class UnlockClickListener extends DebouncingOnClickListener {
  final MainActivity$$ViewBinder binder;
  final MainActivity activity;

  UnlockClickListener(MainActivity$$ViewBinder binder, MainActivity activity) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(View view) {
    activity.onUnlockClicked();
  }
}
