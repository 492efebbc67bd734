/*
 * Receiver that, on each received event, has its food circle fragment refresh its views.
 */
package com.valvalia.movesum.main;

import com.valvalia.movesum.receiver.SimpleReceiver;

class FoodCircleUpdater extends SimpleReceiver {

    final FoodCircleFragment fragment;

    FoodCircleUpdater(FoodCircleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceived() {
        fragment.updateViews();
    }
}
