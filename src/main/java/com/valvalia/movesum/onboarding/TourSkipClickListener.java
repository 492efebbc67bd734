package com.valvalia.movesum.onboarding;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced forwarder to onSkipClicked, so a double tap does not start the next screen twice.
 */
class TourSkipClickListener extends DebouncingOnClickListener {
  final TourActivity$$ViewBinder binder;
  final TourActivity activity;

  TourSkipClickListener(TourActivity$$ViewBinder binder, TourActivity activity) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(View view) {
    activity.onSkipClicked();
  }
}
