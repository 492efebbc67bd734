/*
 * Binds a grid cell's image view into a ViewHolder's imageView field for ButterKnife;
 * findRequiredView fails if the cell layout has no such view, and unbind sets the field back to
 * null.
 */
package com.valvalia.movesum.packs;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.valvalia.movesum.R;

public class PackCommunicationActivity$ContentAdapter$ViewHolder$$ViewBinder<T extends PackCommunicationActivity.ContentAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
