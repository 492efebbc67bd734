/*
 * When the pack product is unlocked, rebuilds MainActivity's pager with a new CirclePagerAdapter
 * over all foods from FoodRepository and hides the unlock button; otherwise the screen stays
 * unchanged.
 */
package com.valvalia.movesum.main;

import android.content.Context;
import android.view.View;

import com.valvalia.movesum.billing.ProductEnum;
import com.valvalia.movesum.data.FoodItem;
import com.valvalia.movesum.data.FoodRepository;
import com.valvalia.movesum.packs.PackManager;
import com.valvalia.movesum.receiver.ContextReceiver;

import java.util.List;

class PackStateReceiver extends ContextReceiver {
  final MainActivity activity;

  PackStateReceiver(MainActivity activity) {
    this.activity = activity;
  }

  @Override public void handleReceive(Context context) {
    if (PackManager.getInstance(context).isUnlocked(ProductEnum.PACK)) {
      List<FoodItem> foodList = FoodRepository.getInstance(context).getFoods();
      // The activity's field is replaced before the pager gets the adapter, so both refer to the
      // same instance.
      activity.pagerAdapter = new CirclePagerAdapter(foodList, activity.getSupportFragmentManager(), false);

      activity.mViewPager.setAdapter(activity.pagerAdapter);
      activity.mImageButtonUnlock.setVisibility(View.GONE);
    }
  }
}
