/*
 * Snaps MainActivity's panel open or shut when a finger lifts from the watched view, choosing by
 * how far the scroll view has scrolled.
 */
package com.valvalia.movesum.main;

import android.view.MotionEvent;
import android.view.View;

class TopTouchListener implements View.OnTouchListener {
  final MainActivity activity;

  TopTouchListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public boolean onTouch(View view, MotionEvent motionEvent) {
    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
      // Halving uses integer division: with a top height of 801, a scroll of 401 expands and 400
      // collapses.
      int topHeight = activity.mViewGroupTop.getHeight();

      // past half of the top area: expand, otherwise collapse
      if (activity.mScrollView.getScrollY() > topHeight / 2) {
        activity.expandPanel();
      } else {
        activity.collapsePanel();
      }
    }

    // Returning false leaves the event unconsumed, so the view still handles it normally.
    return false;
  }
}
