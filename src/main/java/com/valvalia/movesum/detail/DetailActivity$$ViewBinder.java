/*
 * Wires the views of a DetailActivity to its fields. bind looks up each required view by id in the
 * source and casts it to the field's type, and unbind clears the same seven fields.
 */
package com.valvalia.movesum.detail;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.valvalia.movesum.R;

public class DetailActivity$$ViewBinder<T extends DetailActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and the quoted string names
    // the field in that failure message.
    view = finder.findRequiredView(source, R.id.button_image, "field 'mButtonImage'");
    target.mButtonImage = finder.castView(view, R.id.button_image, "field 'mButtonImage'");
    view = finder.findRequiredView(source, R.id.textview_food_title, "field 'mTextViewTitle'");
    target.mTextViewTitle = finder.castView(view, R.id.textview_food_title, "field 'mTextViewTitle'");
    // The textview_title id feeds mServing, not the title field; the title uses
    // textview_food_title.
    view = finder.findRequiredView(source, R.id.textview_title, "field 'mTextViewServing'");
    target.mTextViewServing = finder.castView(view, R.id.textview_title, "field 'mTextViewServing'");
    view = finder.findRequiredView(source, R.id.textview_calories, "field 'mTextViewCalories'");
    target.mTextViewCalories = finder.castView(view, R.id.textview_calories, "field 'mTextViewCalories'");
    view = finder.findRequiredView(source, R.id.textview_percent_title, "field 'mTextViewPercentTitle'");
    target.mTextViewPercentTitle = finder.castView(view, R.id.textview_percent_title, "field 'mTextViewPercentTitle'");
    view = finder.findRequiredView(source, R.id.viewgroup_circle, "field 'mViewGroupCircle'");
    target.mViewGroupCircle = finder.castView(view, R.id.viewgroup_circle, "field 'mViewGroupCircle'");
    view = finder.findRequiredView(source, R.id.root, "field 'mRoot'");
    // mRoot is a plain View, so it is assigned without a cast.
    target.mRoot = view;
  }

  /**
   * Nulls every field that bind sets, so this list must change whenever bind does.
   */
  @Override public void unbind(T target) {
    target.mButtonImage = null;
    target.mTextViewTitle = null;
    target.mTextViewServing = null;
    target.mTextViewCalories = null;
    target.mTextViewPercentTitle = null;
    target.mViewGroupCircle = null;
    target.mRoot = null;
  }
}
