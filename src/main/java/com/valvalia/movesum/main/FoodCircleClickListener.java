/*
 * Click handler for a food circle: passes the fragment's food to the fragment's listener, and does
 * nothing while that listener is null.
 */
package com.valvalia.movesum.main;

import android.view.View;

class FoodCircleClickListener implements View.OnClickListener {

    final FoodCircleFragment fragment;

    FoodCircleClickListener(FoodCircleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onFoodSelected(fragment.food);
        }
    }
}
