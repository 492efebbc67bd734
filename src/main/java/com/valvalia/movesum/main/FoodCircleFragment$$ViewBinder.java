/*
 * ButterKnife binder that fills FoodCircleFragment's four view fields from the inflated layout and
 * clears them on unbind.
 */
package com.valvalia.movesum.main;

import android.view.View;

import butterknife.ButterKnife;

import com.valvalia.movesum.R;

public class FoodCircleFragment$$ViewBinder<T extends FoodCircleFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source view, naming the quoted field
    // in its error; castView then casts to the field's type.
    view = finder.findRequiredView(source, R.id.viewgroup_circle, "field 'mCircularButton'");
    target.mCircularButton = finder.castView(view, R.id.viewgroup_circle, "field 'mCircularButton'");
    view = finder.findRequiredView(source, R.id.button_image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.button_image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.textview_calories, "field 'mTextViewCalories'");
    target.mTextViewCalories = finder.castView(view, R.id.textview_calories, "field 'mTextViewCalories'");
    view = finder.findRequiredView(source, R.id.textview_title, "field 'mTextViewTitle'");
    target.mTextViewTitle = finder.castView(view, R.id.textview_title, "field 'mTextViewTitle'");
  }

  @Override public void unbind(T target) {
    // Drops the references so the old view hierarchy is not kept alive through the fragment.
    target.mCircularButton = null;
    target.mImageView = null;
    target.mTextViewCalories = null;
    target.mTextViewTitle = null;
  }
}
