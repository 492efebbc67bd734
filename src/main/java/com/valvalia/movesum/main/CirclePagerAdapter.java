/*
 * Pager adapter that cycles through the food list across a fixed 3000 pages, optionally adding one
 * unlock page after the last food in every cycle.
 */
package com.valvalia.movesum.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valvalia.movesum.data.FoodItem;

import java.util.List;

public class CirclePagerAdapter extends FragmentStatePagerAdapter {

    private List<FoodItem> foods;
    private boolean showUnlockPage;

    public CirclePagerAdapter(List<FoodItem> foods, FragmentManager fm, boolean showUnlockPage) {
        super(fm);
        this.foods = foods;
        this.showUnlockPage = showUnlockPage;
    }

    @Override
    public Fragment getItem(int i) {
        // Example with 4 foods and the unlock page: the cycle length is 5, so page 1504 gives
        // offset 4 and the unlock page, while page 1503 gives foods.get(3).
        int offset = i % (showUnlockPage ? foods.size() + 1 : foods.size());

        if (offset == foods.size()) {
            return UnlockCircleFragment.newInstance();
        } else {
            return FoodCircleFragment.newInstance(foods.get(offset));
        }
    }

    @Override
    public int getCount() {
        return 3000;
    }

}
