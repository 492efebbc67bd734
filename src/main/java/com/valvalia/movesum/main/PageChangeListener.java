/*
 * Cross-fades two drawables while MainActivity's pager scrolls by passing them, with the scroll
 * position and offset, to updatePageAlpha; page selection and scroll-state changes are ignored.
 */
package com.valvalia.movesum.main;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
  final MainActivity activity;
  final Drawable startDrawable;
  final Drawable endDrawable;

  PageChangeListener(MainActivity activity, Drawable startDrawable, Drawable endDrawable) {
    this.activity = activity;
    this.startDrawable = startDrawable;
    this.endDrawable = endDrawable;
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // The parity of the current item picks the order: on an odd item startDrawable goes first, and
    // on an even item, including 0, endDrawable goes first.
    final boolean isPositionOdd = activity.mViewPager.getCurrentItem() % 2 == 1;

    if (isPositionOdd) {
      activity.updatePageAlpha(startDrawable, endDrawable, position, positionOffset);
    } else {
      activity.updatePageAlpha(endDrawable, startDrawable, position, positionOffset);
    }
  }

  @Override public void onPageSelected(int value) {
  }

  @Override public void onPageScrollStateChanged(int value) {
  }
}
