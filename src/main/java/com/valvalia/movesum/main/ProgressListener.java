/*
 * Host callbacks for a chosen food and the current progress value.
 */
package com.valvalia.movesum.main;

import com.valvalia.movesum.data.FoodItem;

public interface ProgressListener {

    void onFoodSelected(FoodItem food);

    float getProgress();
}
