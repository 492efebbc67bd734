/*
 * Binds MainActivity's annotated fields to views in the inflated layout and attaches its click
 * handlers. bind looks up each id with findRequiredView, casts it to the field's type and stores
 * it on the target. For ids tied to a method, it also sets a debounced listener that calls that
 * method on the target. unbind nulls the stored fields but leaves the listeners on the views. The
 * description string passed with each lookup only appears in the error raised when a view is
 * missing or has the wrong type.
 */
package com.valvalia.movesum.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.valvalia.movesum.R;
import com.valvalia.movesum.widget.DailyProgressLayout;
import com.valvalia.movesum.widget.FlingDetectorScrollView;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The root id is a FlingDetectorScrollView; MainActivity later reads its background as a
    // LayerDrawable and drives its scrollY.
    view = finder.findRequiredView(source, R.id.root, "field 'mScrollView'");
    target.mScrollView = finder.<FlingDetectorScrollView>castView(view, R.id.root, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.textview_version, "field 'mTextViewVersion'");
    target.mTextViewVersion = finder.<TextView>castView(view, R.id.textview_version, "field 'mTextViewVersion'");
    view = finder.findRequiredView(source, R.id.viewgroup_top, "field 'mViewGroupTop'");
    target.mViewGroupTop = finder.<ViewGroup>castView(view, R.id.viewgroup_top, "field 'mViewGroupTop'");
    view = finder.findRequiredView(source, R.id.viewgroup_bottom, "field 'mViewGroupBottom'");
    target.mViewGroupBottom = finder.<ViewGroup>castView(view, R.id.viewgroup_bottom, "field 'mViewGroupBottom'");
    // This id carries both a field and the onChangePage click method, so the view is stored and
    // also gets a listener.
    view = finder.findRequiredView(source, R.id.imagebutton_arrow, "field 'mImageButtonArrow' and method 'onChangePage'");
    target.mImageButtonArrow = finder.<ImageButton>castView(view, R.id.imagebutton_arrow, "field 'mImageButtonArrow'");
    // Uses the named ChangePageClickListener rather than an anonymous class, passing it this
    // binder and the target activity.
    view.setOnClickListener(new ChangePageClickListener(this, target));
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.<ViewPager>castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.textview_steps_value, "field 'mTextViewTodaysSteps'");
    target.mTextViewTodaysSteps = finder.<TextView>castView(view, R.id.textview_steps_value, "field 'mTextViewTodaysSteps'");
    view = finder.findRequiredView(source, R.id.textview_goal_steps, "field 'mTextViewGoalSteps'");
    target.mTextViewGoalSteps = finder.<TextView>castView(view, R.id.textview_goal_steps, "field 'mTextViewGoalSteps'");
    view = finder.findRequiredView(source, R.id.viewgroup_progress, "field 'mViewGroupProgress'");
    target.mViewGroupProgress = finder.<DailyProgressLayout>castView(view, R.id.viewgroup_progress, "field 'mViewGroupProgress'");
    // MainActivity shows the unlock image only while the pack is locked, but its click handler is
    // set here either way.
    view = finder.findRequiredView(source, R.id.imageview_unlock, "field 'mImageButtonUnlock' and method 'onUnlockClicked'");
    target.mImageButtonUnlock = finder.<ImageView>castView(view, R.id.imageview_unlock, "field 'mImageButtonUnlock'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onUnlockClicked();
      }
    });
    // The tour, settings, plus, minus and set-goal ids have no field: only their click methods are
    // wired, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.viewgroup_tour, "method 'onTourClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onTourClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.viewgroup_settings, "method 'onSettingsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSettingsClicked();
      }
    });
    // Plus and minus only change the displayed goal by 500; nothing is stored until the set-goal
    // button calls onSaveStepGoal.
    view = finder.findRequiredView(source, R.id.imagebutton_plus, "method 'onIncreaseGoalSteps'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onIncreaseGoalSteps();
      }
    });
    view = finder.findRequiredView(source, R.id.imagebutton_minus, "method 'onDecreaseGoalSteps'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDecreaseGoalSteps();
      }
    });
    view = finder.findRequiredView(source, R.id.button_set_goal, "method 'onSaveStepGoal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSaveStepGoal();
      }
    });
  }

  /**
   * Clears all ten view fields set in bind; the click listeners set there stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.mScrollView = null;
    target.mTextViewVersion = null;
    target.mViewGroupTop = null;
    target.mViewGroupBottom = null;
    target.mImageButtonArrow = null;
    target.mViewPager = null;
    target.mTextViewTodaysSteps = null;
    target.mTextViewGoalSteps = null;
    target.mViewGroupProgress = null;
    target.mImageButtonUnlock = null;
  }
}
