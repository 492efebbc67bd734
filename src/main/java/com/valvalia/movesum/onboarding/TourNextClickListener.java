/*
 * Forwards clicks on the next arrow to TourActivity.onNextClicked; debouncing means a fast double
 * tap advances one page rather than two.
 */
package com.valvalia.movesum.onboarding;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TourNextClickListener extends DebouncingOnClickListener {
  final TourActivity$$ViewBinder binder;
  final TourActivity activity;

  TourNextClickListener(TourActivity$$ViewBinder binder, TourActivity activity) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(View view) {
    activity.onNextClicked();
  }
}
