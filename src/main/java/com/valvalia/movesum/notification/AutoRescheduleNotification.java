/*
 * On any broadcast it receives, schedules the next sync alarm through NotificationScheduler. It
 * does this only once the tour has been seen and the package checked in isFitInstalled is present.
 */
package com.valvalia.movesum.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valvalia.movesum.onboarding.TourActivity;

public class AutoRescheduleNotification extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    if (TourActivity.isTourSeen(context) && isFitInstalled(context)) {
      NotificationScheduler.getInstance(context).scheduleSync();
    }
  }

  private boolean isFitInstalled(Context context) {
    PackageManager packageManager = context.getPackageManager();

    try {
      // Asks PackageManager for the package's info; a NameNotFoundException means it is not
      // installed.
      packageManager.getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);

      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
