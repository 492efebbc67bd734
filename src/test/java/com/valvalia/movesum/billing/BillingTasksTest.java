/*
 * Calls the billing tasks directly, with no bound billing service, to reach their early returns:
 * queries with no service, delivery after a cancel, and a purchase intent with no service.
 */
package com.valvalia.movesum.billing;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvalia.movesum.AppTestBase;
import com.valvalia.movesum.billing.model.GooglePlayProduct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The tasks' branches that the billing screens never take with the stand-in bound.
 */
public class BillingTasksTest extends AppTestBase {

    @Test
    public void withoutTheServiceTheQueriesGiveEmptyLists() {
        // A null service makes each query return an empty list rather than fail.
        assertTrue(new QueryProductsTask(null, null).doQueryProducts().isEmpty());
        assertTrue(new QueryPurchasesTask("key", null, null).doQueryPurchases().isEmpty());
    }

    @Test
    public void aCancelledTaskDeliversNothingAndNoBuyIntentIsAskedForWithoutACallback() {
        List<List<GooglePlayProduct>> delivered = new ArrayList<>();
        QueryProductsTask cancelled = new QueryProductsTask(delivered::add, null);
        // Cancelling first means the later delivery is dropped, so the collecting list stays
        // empty.
        cancelled.cancel(true);
        cancelled.deliverProducts(new ArrayList<GooglePlayProduct>());
        assertTrue(delivered.isEmpty());
        // without a service too: the task returns before asking it
        assertNull(new PurchaseProductTask(null, null).buildPurchaseIntent(ProductEnum.PACK));
    }
}
