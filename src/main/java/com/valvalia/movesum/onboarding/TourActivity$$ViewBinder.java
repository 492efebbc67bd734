/*
 * Binds TourActivity's pager, bottom bar, next button and done label, and attaches debounced click
 * listeners for next, done and skip; unbind sets the four stored fields back to null.
 */
package com.valvalia.movesum.onboarding;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.valvalia.movesum.R;

public class TourActivity$$ViewBinder<T extends TourActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.viewgroup_bottom, "field 'mViewGroupBottom'");
    target.mViewGroupBottom = finder.castView(view, R.id.viewgroup_bottom, "field 'mViewGroupBottom'");
    // The view found here is the one that gets the listener two lines below, so each listener is
    // attached to the view that was just looked up.
    view = finder.findRequiredView(source, R.id.imagebutton_next, "field 'mImageButtonNext' and method 'onNextClicked'");
    target.mImageButtonNext = finder.castView(view, R.id.imagebutton_next, "field 'mImageButtonNext'");
    view.setOnClickListener(new TourNextClickListener(this, target));
    view = finder.findRequiredView(source, R.id.textview_done, "field 'mTextViewDone' and method 'onDoneClicked'");
    target.mTextViewDone = finder.castView(view, R.id.textview_done, "field 'mTextViewDone'");
    view.setOnClickListener(new TourDoneClickListener(this, target));
    // The skip label is only looked up to attach its listener and has no field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.textview_skip, "method 'onSkipClicked'");
    view.setOnClickListener(new TourSkipClickListener(this, target));
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mViewGroupBottom = null;
    target.mImageButtonNext = null;
    target.mTextViewDone = null;
  }
}
