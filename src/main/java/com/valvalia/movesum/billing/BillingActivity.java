/*
 * Binds to the Google Play in-app billing service on creation and, once connected, loads product
 * details in the background and copies them into the ProductEnum constants. startPurchase fetches
 * a buy PendingIntent and launches it with request code 1001; the result comes back in
 * onActivityResult, where the signed purchase is verified, its pack is unlocked and the purchase
 * is consumed. queryPurchases runs each verified owned purchase through the same unlock path.
 * BillingServiceConnection sets and clears the billingService field, and every service call is
 * skipped while it is null. The protected on* hooks do nothing here; subclasses override them to
 * react.
 */
package com.valvalia.movesum.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.valvalia.movesum.analytics.AnalyticsTracker;
import com.valvalia.movesum.analytics.EventBuilder;
import com.valvalia.movesum.billing.model.GooglePlayProduct;
import com.valvalia.movesum.billing.model.GooglePlayPurchase;
import com.valvalia.movesum.data.FoodRepository;
import com.valvalia.movesum.main.BaseActivity;
import com.valvalia.movesum.packs.PackManager;

import java.util.List;

public class BillingActivity extends BaseActivity implements PurchaseCallback, ProductsListener, PurchasesListener {

    /**
     * Package-private so BillingServiceConnection can assign it on connect and null it on
     * disconnect; null means unbound.
     */
    IInAppBillingService billingService;
    private ServiceConnection serviceConnection;
    /**
     * Each task field holds the one running task of its kind; starting another cancels it, and
     * onDestroy cancels all three.
     */
    private QueryProductsTask queryProductsTask;
    private QueryPurchasesTask queryPurchasesTask;
    private PurchaseProductTask purchaseTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serviceConnection = new BillingServiceConnection(this);
        Intent serviceIntent = createBindIntent();
        if (serviceIntent != null) {
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // With no resolvable billing service nothing was bound, so the connection is dropped
            // and onDestroy skips unbindService, which throws for a connection that was never
            // bound.
            serviceConnection = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code passed in onPendingIntentReceived; results with other codes or
        // with no data are ignored.
        if (requestCode == 1001 && data != null) {
            // A missing RESPONSE_CODE extra reads as 0, the success code, so the signature check
            // decides.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode == RESULT_OK) {
                // The pack is unlocked only when Play reports success and the signed data verifies
                // against the public key.
                if (responseCode == 0 && PurchaseVerifier.verifyPurchase(getPublicKey(), purchaseData, signature)) {
                    Gson gson = new Gson();
                    GooglePlayPurchase purchase = gson.fromJson(purchaseData, GooglePlayPurchase.class);
                    handlePurchase(purchase);
                    // The product is looked up by id and may be null if no constant matches.
                    onPurchaseFinished(ProductEnum.getProductWithId(purchase.getProductId()), purchase.getOrderId());
                } else {
                    showPurchaseError();
                }
            } else {
                // Any result other than RESULT_OK is treated as a cancel and is only logged and
                // tracked.
                timber.log.Timber.d("User canceled the payment flow");
                AnalyticsTracker.getInstance().trackEvent(new EventBuilder("foodpack_purchase_cancel").build());
            }
        }
    }

    /**
     * Joins four string pieces into the key that PurchaseVerifier checks signatures against, here
     * and in QueryPurchasesTask.
     */
    private String getPublicKey() {
        return String.format(
                "%s%s%s%s",
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqPkj48Vat1eb99Twjf9FOUo0iZtOP6wBCF2LyWJZsfn0EzPf0zai4Psf6u9MMUKPCW94WCjxtMox4UiHTArSf2k1+",
                "0jA1eW1sqFbQkEx48iricAjwlgWSJYoe1/CafRRXPZAQ1PimKv3Dxu6GnFLfTm9KsWZ8ZaB/wbBHsMsr4pF4x1waQdO/h1EkM",
                "+4KGsSImeRL3XlVkl5fbq5BE0F+9jyQpPJE4c/ZarVW3iosHg3htDXICOkstYTVaQmZNCPMfMMkyef66xVEZa0Et9SuA9StgrLI72RieQcy/",
                "LKDicTbd1YOdNIsWf/291/flcSsC+CZx0F8mpInri8n/7XiwIDAQAB"
        );
    }

    private boolean isServiceBound() {
        return billingService != null;
    }

    /**
     * Returns true only when bound and the version 3 consume call returns 0; a RemoteException is
     * reported to Crashlytics and yields false.
     */
    private boolean consumePurchase(String purchaseToken) {
        if (isServiceBound()) {
            try {
                int result = billingService.consumePurchase(3, "com.valvalia.movesum", purchaseToken);
                if (result == 0) return true;
            } catch (RemoteException ioe) {
                Crashlytics.getInstance().core.logException(ioe);
            }
        }

        return false;
    }

    /**
     * The pack is unlocked and saved before consumption, so it stays unlocked even when consuming
     * fails and the purchase remains owned for a later queryPurchases.
     */
    private boolean handlePurchase(GooglePlayPurchase purchase) {
        PackManager packManager = PackManager.getInstance(this);
        packManager.unlockPack(purchase.getProductId());
        packManager.saveUnlockedPacks();
        FoodRepository.getInstance(this).loadFoods();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("com.valvalia.movesum.PACK_UNLOCKED");
        localBroadcastManager.sendBroadcast(intent);

        if (consumePurchase(purchase.getPurchaseToken())) {
            timber.log.Timber.d("Purchase (%s) was consumed.", purchase.getProductId());
            return true;
        } else {
            timber.log.Timber.e("Was unable to consume purchase (%s).", purchase.getProductId());
            return false;
        }
    }

    protected void showPurchaseError() {
        Snackbar.make(getWindow().findViewById(android.R.id.content),
                "Something went wrong when trying to purchase the product", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Limits the bind intent to the Play Store package and pins it to the first matching service;
     * returns null when none resolves.
     */
    private Intent createBindIntent() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        List<ResolveInfo> resolves = getPackageManager().queryIntentServices(intent, 0);
        if (resolves != null && !resolves.isEmpty()) {
            ServiceInfo serviceInfo = resolves.get(0).serviceInfo;
            ComponentName component = new ComponentName(
                    serviceInfo.applicationInfo.packageName, serviceInfo.name);
            intent.setComponent(component);
            return intent;
        }

        return null;
    }

    /**
     * Runs on every connect from BillingServiceConnection, so product details are refetched after
     * each reconnect.
     */
    protected void onBillingConnected() {
        queryProducts();
    }

    /**
     * Called when a purchase finishes.
     *
     * @param productEnum The product which was purchased.
     * @param orderId The order id associated with the GooglePlay Transaction.
     */
    protected void onPurchaseFinished(ProductEnum productEnum, String orderId) {
        // default impl. Do nothing
    }

    /**
     * Queries the products.
     */
    private void queryProducts() {
        // While unbound the query is skipped silently and onProductsLoaded is never called.
        if (!isServiceBound()) {
            return;
        }

        if (queryProductsTask != null) {
            queryProductsTask.cancel(true);
            queryProductsTask = null;
        }

        queryProductsTask = new QueryProductsTask(this, billingService);
        // The thread pool lets product, purchase and buy tasks run in parallel instead of queuing
        // on the default serial executor.
        queryProductsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Queries the purchases.
     */
    protected void queryPurchases() {
        if (!isServiceBound()) {
            return;
        }

        if (queryPurchasesTask != null) {
            queryPurchasesTask.cancel(true);
            queryPurchasesTask = null;
        }

        // The key lets the task drop purchases whose signatures fail to verify.
        queryPurchasesTask = new QueryPurchasesTask(getPublicKey(), this, billingService);
        queryPurchasesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    protected void startPurchase(ProductEnum product) {
        if (!isServiceBound()) {
            return;
        }

        if (purchaseTask != null) {
            purchaseTask.cancel(true);
            purchaseTask = null;
        }

        // PurchaseProductTask reads only params[0], so one product is bought per call.
        purchaseTask = new PurchaseProductTask(this, billingService);
        purchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, product);
    }

    /**
     * Called when the googleplay purchases are received.
     *
     * @param purchases The purchases received.
     */
    @Override
    public void onPurchasesQueried(List<GooglePlayPurchase> purchases) {
        // Restored purchases go through handlePurchase too, so each is unlocked and then consumed;
        // onPurchasesRestored runs even for an empty list.
        for (GooglePlayPurchase purchase : purchases) {
            handlePurchase(purchase);
        }

        onPurchasesRestored();
    }

    /**
     * @param productId Ignored.
     * @return null, no developer payload is sent.
     */
    @Override
    public String getDeveloperPayload(String productId) {
        // Null is passed through to getBuyIntent as the developer payload.
        return null;
    }

    @Override
    public void onPendingIntentReceived(PendingIntent pendingIntent) {
        // PurchaseProductTask delivers null when Play returns an error code or the call throws.
        if (pendingIntent != null) {
            try {
                // 1001 routes the result to onActivityResult; the zero mask and flags leave the
                // intent unchanged.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException sendIntEx) {
                Crashlytics.getInstance().core.logException(sendIntEx);
                timber.log.Timber.e("onPendingIntentReceived: " + sendIntEx.getMessage());
            }
        } else {
            Toast.makeText(this, "Please make sure you're connected to Google Play and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when the product details has been loaded, i.e when the {@link QueryProductsTask} has
     * received data back from GooglePlay.
     *
     * @param products The products received.
     */
    @Override
    public void onProductsReceived(List<GooglePlayProduct> products) {
        // Update data in products-enums
        for (GooglePlayProduct details : products) {
            // Details whose id matches no constant are skipped.
            ProductEnum product = ProductEnum.getProductWithId(details.getProductId());
            if (product != null) {
                product.setGooglePlayProduct(details);
            }
        }

        // Called even when the list is empty, as it is after a failed query.
        onProductsLoaded();
    }

    /**
     * Called once purchases have been received.
     */
    protected void onPurchasesRestored() {
        // default impl. Do nothing
    }

    /**
     * Called when the product details have been loaded.
     */
    protected void onProductsLoaded() {
        // default impl. Do nothing
    }

    @Override
    protected void onDestroy() {
        // cancel(true) makes each task skip delivery, because they check isCancelled before
        // calling back into this destroyed activity.
        if (queryProductsTask != null) {
            queryProductsTask.cancel(true);
            queryProductsTask = null;
        }

        if (queryPurchasesTask != null) {
            queryPurchasesTask.cancel(true);
            queryPurchasesTask = null;
        }

        if (purchaseTask != null) {
            purchaseTask.cancel(true);
            purchaseTask = null;
        }

        // Non-null only when bindService was called in onCreate.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }
}
