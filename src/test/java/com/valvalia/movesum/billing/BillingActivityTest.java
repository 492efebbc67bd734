package com.valvalia.movesum.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.PlayBillingService;
import com.android.vending.billing.PlayPurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
    private int unlocks;

    @Test
    public void purchasesFromPlayAreRefusedByTheSignatureCheckAndThePackStaysLocked() {
        // The stand-in billing service, installed as the Play Store's
        PlayBillingService play = Robolectric.setupService(PlayBillingService.class);
        ComponentName store = new ComponentName("com.android.vending", PlayBillingService.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(store, play.onBind(null));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unlocks++;
            }
        }, new IntentFilter("com.valvalia.movesum.PACK_UNLOCKED"));

        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("€1.99", ProductEnum.PACK.getProduct().getPrice());

        activity.startPurchase(ProductEnum.PACK);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        request.send();
        Intent flowIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity flow = Robolectric.buildActivity(PlayPurchaseActivity.class, flowIntent).setup().get();
        activity.onActivityResult(request.requestCode, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());

        play.addPurchase("{\"productId\":\"com.valvalia.movesum.pack_1\",\"purchaseToken\":\"t\"}", "c2lnbmVk");
        activity.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, unlocks);
    }
}
