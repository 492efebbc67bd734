/*
 * Debounced click handler whose only action is MainActivity.onSaveStepGoal; repeated taps inside
 * the debounce window are dropped rather than saving twice.
 */
package com.valvalia.movesum.main;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SaveStepGoalClickListener extends DebouncingOnClickListener {
  final MainActivity$$ViewBinder binder;
  final MainActivity activity;

  SaveStepGoalClickListener(MainActivity$$ViewBinder binder, MainActivity activity) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(View view) {
    activity.onSaveStepGoal();
  }
}
