/*
 * Binds FacebookInviteActivity's views: bind stores the required top-title TextView in
 * mTextViewTopTitle and puts a TipFriendClickListener on the connect button so clicks call
 * onTipFriend; unbind clears only the title field and leaves the click listener on the button.
 */
package com.valvalia.movesum.social;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.valvalia.movesum.R;

public class FacebookInviteActivity$$ViewBinder<T extends FacebookInviteActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_top_title, "field 'mTextViewTopTitle'");
    target.mTextViewTopTitle = finder.<TextView>castView(view, R.id.textview_top_title, "field 'mTextViewTopTitle'");
    view = finder.findRequiredView(source, R.id.button_connect, "method 'onTipFriend'");
    view.setOnClickListener(new TipFriendClickListener(this, target));
  }

  @Override public void unbind(T target) {
    target.mTextViewTopTitle = null;
  }
}
