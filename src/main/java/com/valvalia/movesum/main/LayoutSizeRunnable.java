/*
 * Sizes MainActivity's top and bottom panels from the scroll view's current height, so it has to
 * run after layout has given that view a height; before layout, getHeight is 0.
 */
package com.valvalia.movesum.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class LayoutSizeRunnable implements Runnable {
  final MainActivity activity;

  LayoutSizeRunnable(MainActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("SuspiciousNameCombination") @Override public void run() {
    // Measuring with unspecified specs gives the arrow button's natural height even if it has not
    // been laid out yet.
    activity.mImageButtonArrow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int buttonHeight = activity.mImageButtonArrow.getMeasuredHeight();

    // The top panel leaves room for the arrow and the navigation bar, the bottom one for the arrow
    // and the status bar; for example 1800 - 120 - 96 = 1584.
    int topHeight = activity.mScrollView.getHeight() - buttonHeight - activity.getNavigationBarHeight();
    int bottomHeight = activity.mScrollView.getHeight() - buttonHeight - activity.getStatusBarHeight();

    LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
    activity.mViewGroupTop.setLayoutParams(topLayoutParams);

    LinearLayout.LayoutParams bottomLayoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);

    activity.mViewGroupBottom.setLayoutParams(bottomLayoutParams);
  }
}
