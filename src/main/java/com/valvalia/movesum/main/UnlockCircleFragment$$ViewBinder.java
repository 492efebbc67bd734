/*
 * Binds UnlockCircleFragment's four views from the food circle layout: bind stores each required
 * view on its field, and unbind nulls them.
 */
package com.valvalia.movesum.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.valvalia.movesum.R;

public class UnlockCircleFragment$$ViewBinder<T extends UnlockCircleFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_image, "field 'mImageView'");
    target.mImageView = finder.<ImageView>castView(view, R.id.button_image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.textview_title, "field 'mTextViewTitle'");
    target.mTextViewTitle = finder.<TextView>castView(view, R.id.textview_title, "field 'mTextViewTitle'");
    // The layout's calories text view is bound to the body field, which holds the unlock message
    // instead of calories.
    view = finder.findRequiredView(source, R.id.textview_calories, "field 'mTextViewBody'");
    target.mTextViewBody = finder.<TextView>castView(view, R.id.textview_calories, "field 'mTextViewBody'");
    // The circle group is the view that setupViews gives the click listener.
    view = finder.findRequiredView(source, R.id.viewgroup_circle, "field 'mViewGroupCircle'");
    target.mViewGroupCircle = finder.<ViewGroup>castView(view, R.id.viewgroup_circle, "field 'mViewGroupCircle'");
  }

  /**
   * Only the fields are cleared; the click listener set on the circle remains.
   */
  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mTextViewTitle = null;
    target.mTextViewBody = null;
    target.mViewGroupCircle = null;
  }
}
