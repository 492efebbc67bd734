package com.valvalia.movesum.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.PendingIntent;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayBillingService;
import com.valvalia.movesum.billing.model.GooglePlayProduct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingTasksTest {

    @Test
    public void withoutTheServiceTheQueriesGiveEmptyLists() {
        assertTrue(new QueryProductsTask(null, null).doQueryProducts().isEmpty());
        assertTrue(new QueryPurchasesTask("key", null, null).doQueryPurchases().isEmpty());
    }

    @Test
    public void aCancelledTaskDeliversNothingWhileALiveOneDeliversEvenAnEmptyList() {
        List<List<GooglePlayProduct>> delivered = new ArrayList<>();
        QueryProductsTask cancelled = new QueryProductsTask(delivered::add, null);
        cancelled.cancel(true);
        cancelled.deliverProducts(new ArrayList<GooglePlayProduct>());
        QueryProductsTask live = new QueryProductsTask(delivered::add, null);
        live.deliverProducts(new ArrayList<GooglePlayProduct>());
        assertEquals(1, delivered.size());
    }

    @Test
    public void aBuyIntentIsAskedForOnlyWithACallback() {
        IInAppBillingService play = IInAppBillingService.Stub.asInterface(
                Robolectric.setupService(PlayBillingService.class).onBind(null));
        PurchaseCallback callback = new PurchaseCallback() {
            @Override
            public String getDeveloperPayload(String productId) {
                return null;
            }

            @Override
            public void onPendingIntentReceived(PendingIntent pendingIntent) {
            }
        };
        assertNotNull(new PurchaseProductTask(callback, play).buildPurchaseIntent(ProductEnum.PACK));
        assertNull(new PurchaseProductTask(null, play).buildPurchaseIntent(ProductEnum.PACK));
    }
}
