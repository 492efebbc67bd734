/*
 * Forwards each accepted click on the connect button to the activity's onTryLifesumClicked; as a
 * DebouncingOnClickListener it drops further clicks until re-enabled, so a quick double tap
 * launches once.
 */
package com.valvalia.movesum.celebration;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TryLifesumClickListener extends DebouncingOnClickListener {
  final StreakCelebrationActivity$$ViewBinder binder;

  final StreakCelebrationActivity activity;

  TryLifesumClickListener(StreakCelebrationActivity$$ViewBinder binder, StreakCelebrationActivity activity) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(View view) {
    activity.onTryLifesumClicked();
  }
}
