/*
 * Maps scroll direction to panel state: a positive direction expands MainActivity's panel, and
 * zero or negative collapses it.
 */
package com.valvalia.movesum.main;

import com.valvalia.movesum.widget.ScrollListener;

class ScrollStateListener implements ScrollListener {
  final MainActivity activity;

  ScrollStateListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public void onScrolled(int direction) {
    if (direction > 0) {
      activity.expandPanel();
    } else {
      activity.collapsePanel();
    }
  }
}
