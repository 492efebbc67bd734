/*
 * Promotes the food pack with a fixed grid of food icons and an unlock button that shows the
 * pack's price. The button is shown once product details exist, checked both in onCreate and again
 * when BillingActivity reports loaded products. A click logs an event and starts the pack
 * purchase. A failed purchase shows a snackbar, and a finished one logs analytics and closes the
 * screen with a fade.
 */
package com.valvalia.movesum.packs;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvalia.movesum.R;
import com.valvalia.movesum.analytics.EventBuilder;
import com.valvalia.movesum.analytics.AnalyticsTracker;
import com.valvalia.movesum.analytics.MonetizationEvent;
import com.valvalia.movesum.analytics.MonetizationEventBuilder;
import com.valvalia.movesum.billing.BillingActivity;
import com.valvalia.movesum.billing.ProductEnum;
import com.valvalia.movesum.billing.model.GooglePlayProduct;
import com.normezo.sdk.NormeZoAnnotations.NormeZoDontInvokeEventsForListener;

import java.util.Arrays;
import java.util.List;

/***
 * This activity is where the food pack is promoted.
 * It will show a selection of food images that will be part of the pack
 */
@NormeZoDontInvokeEventsForListener
public class PackCommunicationActivity extends BillingActivity {

    /**
     * Both fields are filled by ButterKnife.bind in onCreate; the binder writes them directly, so
     * they cannot be private.
     */
    @Bind(R.id.recyclerView) RecyclerView mRecyclerView;
    @Bind(R.id.button_unlock) Button mUnlockButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_communication);

        // Must follow setContentView, because the binder looks the views up in the inflated
        // layout; until then both fields are null.
        ButterKnife.bind(this);
        mRecyclerView.setPadding(0, getStatusBarHeight(), 0, getNavigationBarHeight());
        // The column count comes from an integer resource, so it can differ per configuration
        // qualifier.
        mRecyclerView.setLayoutManager(
                new GridLayoutManager(this, getResources().getInteger(R.integer.pack_communication_columns)));
        mRecyclerView.setAdapter(new ContentAdapter());
        // A frozen RecyclerView ignores layout requests and scroll calls, so the icon grid stays
        // still.
        mRecyclerView.setLayoutFrozen(true);

        // Product details may not be loaded yet, in which case this does nothing and
        // onProductsLoaded calls it again.
        showUnlockButton();

        // savedInstanceState is null only on first creation, so a recreation such as a rotation
        // does not log the view event a second time.
        if (null == savedInstanceState) {
            AnalyticsTracker.getInstance().trackEvent(
                    new EventBuilder("foodpack_view")
                            .putString("product", ProductEnum.PACK.getProductId())
                            .build());
        }
    }

    @Override
    protected void onProductsLoaded() {
        super.onProductsLoaded();
        showUnlockButton();
    }

    /**
     * The visibility check makes repeated calls harmless: once the button is visible, later calls
     * leave its text alone and do not replay the fade.
     */
    private void showUnlockButton() {
        GooglePlayProduct product = ProductEnum.PACK.getProduct();
        if (product != null && mUnlockButton.getVisibility() != View.VISIBLE) {
            // The product's price string fills the format argument of the button text resource.
            mUnlockButton.setText(getString(R.string.unlock_learn_page_overlay_button, product.getPrice()));
            mUnlockButton.setVisibility(View.VISIBLE);
            mUnlockButton.animate()
                    .alpha(1)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(150)
                    .start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the fade replaces the default transition of the closing activity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @OnClick(R.id.button_unlock)
    public void onUnlockClicked() {
        AnalyticsTracker.getInstance().trackEvent(
                new EventBuilder("foodpack_button_press")
                        .putString("product", ProductEnum.PACK.getProductId())
                        .build());
        // Purchase handling lives in BillingActivity; this screen reacts through the
        // showPurchaseError and onPurchaseFinished overrides below.
        startPurchase(ProductEnum.PACK);
    }

    @Override
    protected void showPurchaseError() {
        super.showPurchaseError();

        AnalyticsTracker.getInstance().trackEvent(
                new EventBuilder("foodpack_purchase_error")
                        .putString("product", ProductEnum.PACK.getProductId())
                        .build());

        final String purchaseError = "Sorry something went wrong with the purchase. Please try again later.";
        // The snackbar is attached to the view with id root in this activity's layout.
        Snackbar.make(findViewById(R.id.root), purchaseError, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onPurchaseFinished(ProductEnum productEnum, String orderId) {
        super.onPurchaseFinished(productEnum, orderId);

        // Logs the id of the product the billing layer reports, not a fixed PACK id.
        AnalyticsTracker.getInstance().trackEvent(
                new EventBuilder("foodpack_purchase_complete")
                        .putString("product", productEnum.getProductId())
                        .build());

        // Without product details only the plain event is logged, and the screen still closes.
        if (productEnum.getProduct() != null) {
            GooglePlayProduct googlePlayProduct = productEnum.getProduct();
            MonetizationEvent event = new MonetizationEventBuilder("payment", "purchasesuccessful")
                    .setProductId(googlePlayProduct.getProductId())
                    .setPriceLabel(googlePlayProduct.getPrice())
                    .setPrice(googlePlayProduct.getPriceAmount())
                    .setCurrency(googlePlayProduct.getCurrencyCode())
                    .setTransactionId(orderId)
                    .build();

            AnalyticsTracker.getInstance().trackMonetizationEvent(event);
        }

        // Runs after tracking, so both events are sent before the activity finishes.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Serves a fixed list of drawable ids, one per grid cell, in list order.
     */
    public static class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ViewHolder> {

        private List<Integer> iconResIds;

        public ContentAdapter() {
            super();
            // Arrays.asList gives a fixed-size list of 30 ids, so getItemCount returns 30.
            this.iconResIds = createIconList();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.cell_pack_communication, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // RecyclerView passes positions from 0 to getItemCount minus 1, which keeps get within
            // bounds.
            Integer icon = iconResIds.get(position);
            holder.imageView.setImageResource(icon);
        }

        @Override
        public int getItemCount() {
            return iconResIds == null ? 0 : iconResIds.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.imageView) ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills imageView from the cell view, so onBindViewHolder can set its image right
                // away.
                ButterKnife.bind(this, itemView);
            }
        }

        private List<Integer> createIconList() {
            // Cells fill row by row, so with 3 columns the first row is steak, dragonfruit and
            // drymartini.
            return Arrays.asList(
                    R.drawable.ic_steak,
                    R.drawable.ic_dragonfruit,
                    R.drawable.ic_drymartini,
                    R.drawable.ic_pepper,
                    R.drawable.ic_cauliflower,
                    R.drawable.ic_toast,
                    R.drawable.ic_tomato,
                    R.drawable.ic_pineapple,
                    R.drawable.ic_popcorn,
                    R.drawable.ic_apple,
                    R.drawable.ic_cheese,
                    R.drawable.ic_blueberry,
                    R.drawable.ic_kiwi,
                    R.drawable.ic_whiskey,
                    R.drawable.ic_potato,
                    R.drawable.ic_cookie,
                    R.drawable.ic_croissant,
                    R.drawable.ic_coffee,
                    R.drawable.ic_cherryberry,
                    R.drawable.ic_bacon,
                    R.drawable.ic_olives,
                    R.drawable.ic_milk,
                    R.drawable.ic_peanutbutter,
                    R.drawable.ic_aubergine,
                    R.drawable.ic_ketchup,
                    R.drawable.ic_champagne,
                    R.drawable.ic_avocado,
                    R.drawable.ic_strawberry,
                    R.drawable.ic_pear,
                    R.drawable.ic_juice
            );
        }
    }
}
