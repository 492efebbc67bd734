package com.valvalia.movesum.main;

import android.graphics.drawable.Drawable;
import android.support.v4.view.dp;

class PageChangeListener implements dp {
  final MainActivity activity;
  final Drawable startDrawable;
  final Drawable endDrawable;

  PageChangeListener(MainActivity activity, Drawable startDrawable, Drawable endDrawable) {
    this.activity = activity;
    this.startDrawable = startDrawable;
    this.endDrawable = endDrawable;
  }

  /**
   * The parity of the current item decides which drawable is passed first to updatePageAlpha.
   */
  @Override public void a(int position, float positionOffset, int positionOffsetPixels) {
    final boolean isPositionOdd = activity.mViewPager.getCurrentItem() % 2 == 1;

    if (isPositionOdd) {
      activity.updatePageAlpha(startDrawable, endDrawable, position, positionOffset);
    } else {
      activity.updatePageAlpha(endDrawable, startDrawable, position, positionOffset);
    }
  }

  @Override public void a(int value) {
  }

  @Override public void b(int value) {
  }
}
