/*
 * Forwards clicks on the connect button to HelloActivity.onConnectClicked; the debouncing base
 * class drops a second tap in quick succession, so one tap starts one connect attempt.
 */
package com.valvalia.movesum.onboarding;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class HelloConnectClickListener extends DebouncingOnClickListener {
  final HelloActivity$$ViewBinder binder;
  final HelloActivity activity;

  HelloConnectClickListener(HelloActivity$$ViewBinder binder, HelloActivity activity) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(View view) {
    activity.onConnectClicked();
  }
}
