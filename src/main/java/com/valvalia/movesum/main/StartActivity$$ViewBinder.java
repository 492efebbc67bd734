/*
 * Binds StartActivity's single icon field: bind finds and casts the required image view, and
 * unbind clears it again.
 */
package com.valvalia.movesum.main;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.valvalia.movesum.R;

public class StartActivity$$ViewBinder<T extends StartActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The description string is only used in the error raised if the view is missing.
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'mImageViewIcon'");
    target.mImageViewIcon = finder.<ImageView>castView(view, R.id.imageview_icon, "field 'mImageViewIcon'");
  }

  @Override public void unbind(T target) {
    target.mImageViewIcon = null;
  }
}
