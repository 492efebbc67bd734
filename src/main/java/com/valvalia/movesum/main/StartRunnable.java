/*
 * Sends the start screen to the first onboarding step not yet done, then finishes it. The order is
 * TourActivity until the tour is seen, then HelloActivity until hello is seen, then MainActivity.
 */
package com.valvalia.movesum.main;

import android.app.Activity;
import android.content.Intent;

import com.valvalia.movesum.R;
import com.valvalia.movesum.onboarding.HelloActivity;
import com.valvalia.movesum.onboarding.TourActivity;

import java.lang.ref.WeakReference;

class StartRunnable implements Runnable {
  final StartActivity activity;
  final WeakReference<StartActivity> activityRef;

  StartRunnable(StartActivity activity, WeakReference<StartActivity> activityRef) {
    this.activity = activity;
    this.activityRef = activityRef;
  }

  @Override public void run() {
    Activity activity = activityRef.get();

    // Does nothing once the weakly held activity has been collected.
    if (activity != null) {
      Intent intent;

      if (!TourActivity.isTourSeen(this.activity.getApplication())) {
        intent = new Intent(activity, TourActivity.class);
      } else if (!HelloActivity.isHelloSeen(this.activity.getApplication())) {
        intent = new Intent(activity, HelloActivity.class);
      } else {
        intent = new Intent(activity, MainActivity.class);
      }

      // The chosen screen starts with CLEAR_TOP and a slide in from the right, then the start
      // screen finishes so Back does not return to it.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.activity.startActivity(intent);
      this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      this.activity.finish();
    }
  }
}
