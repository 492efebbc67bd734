/*
 * Binds HelloActivity's connect button from a view source: findRequiredView fails if the button is
 * absent, otherwise it is stored in mConnectButton and its clicks are routed to onConnectClicked;
 * unbind clears the field again.
 */
package com.valvalia.movesum.onboarding;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.valvalia.movesum.R;

public class HelloActivity$$ViewBinder<T extends HelloActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_connect, "field 'mConnectButton' and method 'onConnectClicked'");
    target.mConnectButton = finder.castView(view, R.id.button_connect, "field 'mConnectButton'");
    view.setOnClickListener(new HelloConnectClickListener(this, target));
  }

  @Override public void unbind(T target) {
    target.mConnectButton = null;
  }
}
