/*
 * Debounced click handler for the arrow button: each click it accepts calls the activity's
 * onChangePage, which expands or collapses the lower panel.
 */
package com.valvalia.movesum.main;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ChangePageClickListener extends DebouncingOnClickListener {
  final MainActivity$$ViewBinder binder;

  final MainActivity activity;

  ChangePageClickListener(MainActivity$$ViewBinder binder, MainActivity activity) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    activity.onChangePage();
  }
}
