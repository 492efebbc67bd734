/*
 * Binds TourStepFragment's image and text views from the inflated page view; both are required, so
 * a layout missing either one fails at bind time, and unbind clears both fields so the fragment
 * holds no stale views.
 */
package com.valvalia.movesum.onboarding;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.valvalia.movesum.R;

public class TourStepFragment$$ViewBinder<T extends TourStepFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageview, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.imageview, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.textview, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.textview, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mTextView = null;
  }
}
