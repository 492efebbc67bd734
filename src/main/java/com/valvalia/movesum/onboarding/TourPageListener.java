/*
 * Keeps TourActivity's page state in step with the pager by writing the activity's fields
 * directly; only page selection is handled.
 */
package com.valvalia.movesum.onboarding;

import android.support.v4.view.ViewPager;
import android.view.View;

class TourPageListener implements ViewPager.OnPageChangeListener {
  final TourActivity activity;

  TourPageListener(TourActivity activity) {
    this.activity = activity;
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  @Override public void onPageSelected(int position) {
    // Deselects the old dot using currentPage before it is overwritten; moving from page 1 to 2
    // turns off dot 1 and turns on dot 2.
    activity.progressIndicators[activity.currentPage].setSelected(false);
    activity.progressIndicators[position].setSelected(true);
    activity.currentPage = position;

    activity.mImageButtonNext.setVisibility(activity.currentPage != 4 ? View.VISIBLE : View.INVISIBLE);
    activity.mTextViewDone.setVisibility(activity.currentPage == 4 ? View.VISIBLE : View.INVISIBLE);
  }
}
