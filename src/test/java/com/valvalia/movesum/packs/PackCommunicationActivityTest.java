/*
 * Drives the pack purchase screen from both entries on MainActivity, the lock image and the unlock
 * page of the food pager, against PlayBillingService. It checks the shown price, the refused
 * unsigned purchase, what an unlock reloads, and the Omniata events logged on the way. eventsSince
 * compares only events logged after a recorded count, so events from startup don't matter.
 */
package com.valvalia.movesum.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayPurchaseActivity;
import com.omniata.android.sdk.Omniata;
import com.valvalia.movesum.AppTestBase;
import com.valvalia.movesum.R;
import com.valvalia.movesum.billing.ProductEnum;
import com.valvalia.movesum.data.FoodRepository;
import com.valvalia.movesum.main.MainActivity;
import com.valvalia.movesum.main.StartActivity;
import com.valvalia.movesum.main.UnlockCircleFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PackCommunicationActivityTest extends AppTestBase {
    /**
     * The parameters every foodpack event carries: the one product PlayBillingService sells.
     */
    private static final String PACK = "{\"product\":\"com.valvalia.movesum.pack_1\"}";

    private static MainActivity startMain() {
        Robolectric.buildActivity(StartActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static PackCommunicationActivity packScreenFrom(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen
        // started; the pack screen is built from that intent to receive what MainActivity put in
        // it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PackCommunicationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PackCommunicationActivity.class, intent).setup().get();
    }

    private static List<String> eventsSince(int count) {
        List<String> events = Omniata.getEvents();
        // subList is a view over Omniata's list; a count larger than the list's size throws
        // IndexOutOfBoundsException.
        return events.subList(count, events.size());
    }

    @Test
    public void theLockOpensThePackScreenWithItsPriceAndAnUnsignedPurchaseEndsInTheError() throws Exception {
        installPlayStore();
        MainActivity main = startMain();
        int before = Omniata.getEvents().size();
        main.findViewById(R.id.imageview_unlock).performClick();
        PackCommunicationActivity pack = packScreenFrom(main);
        idle();

        assertEquals(30, pack.mRecyclerView.getChildCount());
        // Matches PlayBillingService's price_amount_micros, 1990000 / 1000000 = 1.99, and its
        // price_currency_code.
        assertEquals(1.99, ProductEnum.PACK.getProduct().getPriceAmount(), 0);
        assertEquals("EUR", ProductEnum.PACK.getProduct().getCurrencyCode());
        assertEquals(View.VISIBLE, pack.mUnlockButton.getVisibility());
        assertEquals("Unlock the pack for €1.99", pack.mUnlockButton.getText().toString());

        pack.mUnlockButton.performClick();
        idle();
        // The Unlock click asked for an intent sender. Sending it starts PlayPurchaseActivity,
        // whose onCreate sets RESULT_OK with an empty signature, and receiveResult hands that
        // result back to the pack screen.
        ShadowActivity.IntentSenderRequest request = shadowOf(pack).getLastIntentSenderRequest();
        request.send();
        Intent flowIntent = shadowOf(app).getNextStartedActivity();
        Activity flow = Robolectric.buildActivity(PlayPurchaseActivity.class, flowIntent).setup().get();
        shadowOf(pack).receiveResult(flowIntent, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        idle();

        TextView error = pack.findViewById(android.support.design.R.id.snackbar_text);
        // The refused signature shows the error snackbar, leaves the pack locked and the screen
        // open, and logs view, button and error events in that order.
        assertEquals("Sorry something went wrong with the purchase. Please try again later.", error.getText().toString());
        assertFalse(PackManager.getInstance(pack).isUnlocked(ProductEnum.PACK));
        assertFalse(pack.isFinishing());
        assertEquals(List.of("foodpack_view " + PACK, "foodpack_button_press " + PACK, "foodpack_purchase_error " + PACK),
                eventsSince(before));

        shadowOf(pack).receiveResult(flowIntent, Activity.RESULT_CANCELED, new Intent());
        // before + 3 skips the three events above; a cancel logs its own event with empty
        // parameters.
        assertEquals(List.of("foodpack_purchase_cancel {}"), eventsSince(before + 3));
    }

    @Test
    public void theUnlockPageOpensThePackScreenAndAnUnlockReloadsTheFoodsAndTheMainScreen() throws Exception {
        installPlayStore();
        MainActivity main = startMain();
        int foods = FoodRepository.getInstance(main).getFoods().size();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Worked for 10 foods: 1500 % 11 is 4, so the index is 1496 + 10 = 1506, position 10 in a
        // round of 11 pages, which must hold the UnlockCircleFragment the loop clicks.
        pager.setCurrentItem(1500 - 1500 % (foods + 1) + foods);
        idle();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof UnlockCircleFragment) {
                page.getView().findViewById(R.id.viewgroup_circle).performClick();
            }
        }
        PackCommunicationActivity pack = packScreenFrom(main);
        // Counting after the screen opened keeps its foodpack_view event out of the comparison
        // below.
        int before = Omniata.getEvents().size();

        // what BillingActivity does with a purchase that verified
        PackManager.getInstance(pack).unlockPack(ProductEnum.PACK.getProductId());
        PackManager.getInstance(pack).saveUnlockedPacks();
        FoodRepository.getInstance(pack).loadFoods();
        LocalBroadcastManager.getInstance(pack).sendBroadcast(new Intent("com.valvalia.movesum.PACK_UNLOCKED"));
        // order-1 reappears as the transactionid of the revenue event, next to the 1.99 EUR price
        // from the product details.
        pack.onPurchaseFinished(ProductEnum.PACK, "order-1");
        idle();

        assertTrue(pack.isFinishing());
        // then the reloaded main screen's circles report their views
        assertEquals(List.of("foodpack_purchase_complete " + PACK,
                "om_revenue 1.99 EUR {\"productid\":\"com.valvalia.movesum.pack_1\",\"transactionid\":\"order-1\"}"), eventsSince(before).subList(0, 2));
        // The reloaded repository now holds more foods, and after the broadcast the main screen
        // hides its lock image.
        assertTrue(FoodRepository.getInstance(main).getFoods().size() > foods);
        assertEquals(View.GONE, main.findViewById(R.id.imageview_unlock).getVisibility());
    }
}
