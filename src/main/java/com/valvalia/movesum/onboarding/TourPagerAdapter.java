/*
 * Supplies the tour pages: five positions, each a TourStepFragment built for its index, and the
 * state adapter can destroy pages that are off screen while keeping their saved state.
 */
package com.valvalia.movesum.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class TourPagerAdapter extends FragmentStatePagerAdapter {
    public TourPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TourStepFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 5;
    }
}
