/*
 * Binds PackCommunicationActivity's views for ButterKnife. bind finds the required recycler view
 * and unlock button in the source, casts them into the target's fields, and routes button clicks
 * to onUnlockClicked; unbind sets both fields back to null.
 */
package com.valvalia.movesum.packs;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.valvalia.movesum.R;

public class PackCommunicationActivity$$ViewBinder<T extends PackCommunicationActivity> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.button_unlock, "field 'mUnlockButton' and method 'onUnlockClicked'");
    target.mUnlockButton = finder.castView(view, R.id.button_unlock, "field 'mUnlockButton'");
    // The listener keeps this binder and the target, and each accepted click calls
    // target.onUnlockClicked.
    view.setOnClickListener(new UnlockClickListener(this, target));
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mUnlockButton = null;
  }
}
