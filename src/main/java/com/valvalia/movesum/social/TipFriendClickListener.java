/*
 * Click listener for the connect button that forwards to the activity's onTipFriend;
 * DebouncingOnClickListener drops clicks arriving in quick succession before doClick runs.
 */
package com.valvalia.movesum.social;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TipFriendClickListener extends DebouncingOnClickListener {
  final FacebookInviteActivity$$ViewBinder binder;
  final FacebookInviteActivity activity;

  TipFriendClickListener(FacebookInviteActivity$$ViewBinder binder, FacebookInviteActivity activity) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(View view) {
    activity.onTipFriend();
  }
}
