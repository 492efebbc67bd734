/*
 * Binds the views and click handler of StreakCelebrationActivity: bind finds the title and
 * description views and the connect button in the source, stores the two text views in the
 * activity, and routes button clicks through TryLifesumClickListener; unbind clears only the two
 * view fields.
 */
package com.valvalia.movesum.celebration;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valvalia.movesum.R;

public class StreakCelebrationActivity$$ViewBinder<T extends StreakCelebrationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, using the quoted description
    // to name the field or method that needed it.
    view = finder.findRequiredView(source, R.id.textview_top_title, "field 'mTextViewTopTitle'");
    target.mTextViewTopTitle = finder.castView(view, R.id.textview_top_title, "field 'mTextViewTopTitle'");
    view = finder.findRequiredView(source, R.id.textview_description, "field 'mTextViewDescription'");
    target.mTextViewDescription = finder.castView(view, R.id.textview_description, "field 'mTextViewDescription'");
    view = finder.findRequiredView(source, R.id.button_connect, "method 'onTryLifesumClicked'");
    view.setOnClickListener(new TryLifesumClickListener(this, target));
  }

  @Override public void unbind(T target) {
    target.mTextViewTopTitle = null;
    target.mTextViewDescription = null;
  }
}
