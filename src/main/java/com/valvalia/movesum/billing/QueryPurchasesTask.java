package com.valvalia.movesum.billing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.valvalia.movesum.billing.model.GooglePlayPurchase;

import java.util.ArrayList;
import java.util.List;

/**
 * A Simple AsyncTask which queries the current purchases.
 */
public class QueryPurchasesTask extends AsyncTask<Void, Void, List<GooglePlayPurchase>> {

    private IInAppBillingService billingService;
    private PurchasesListener listener;
    /**
     * Every purchase returned is checked against this key before it is kept.
     */
    private String publicKey;

    /**
     * Constructor.
     * @param key The public key
     * @param requestListener The purchase listener
     * @param service The service
     */
    public QueryPurchasesTask(String key, PurchasesListener requestListener, IInAppBillingService service) {
        billingService = service;
        listener = requestListener;
        publicKey = key;
    }

    /**
     * Retrieve the purchases
     * @param params Unused
     * @return The purchases
     */
    @Override
    protected List<GooglePlayPurchase> doInBackground(Void... params) {
        return doQueryPurchases(params);
    }

    /**
     * Handle purchases on the uiThread
     * @param googlePlayPurchases The purchases
     */
    @Override
    protected void onPostExecute(List<GooglePlayPurchase> googlePlayPurchases) {
        deliverPurchases(googlePlayPurchases);
    }

    @Override
    protected void onPreExecute() { }

    /**
     * Retrieve the purchases
     * @param voids Unused
     * @return The purchases
     */
    protected List<GooglePlayPurchase> doQueryPurchases(Void... voids) {
        List<GooglePlayPurchase> purchases;
        // A missing service yields an empty list, so the restore hook still runs.
        if (billingService != null) {
            purchases = fetchOwnedPurchases();
        } else {
            timber.log.Timber.e("BillingService is null in QueryPurchasesAsyncTask");
            purchases = new ArrayList<>();
        }

        return purchases;
    }

    /**
     * Send the purchases to the uithread
     * @param googlePlayPurchases The purchases
     */
    protected void deliverPurchases(List<GooglePlayPurchase> googlePlayPurchases) {
        // Cancelled tasks deliver nothing. An empty list is still delivered.
        if (!isCancelled() && listener != null) {
            listener.onPurchasesQueried(googlePlayPurchases);
        }
    }

    /**
     * Fetch the purchases whose signature verifies against the public key
     * @return List of purchases
     */
    private List<GooglePlayPurchase> fetchOwnedPurchases() {
        try {
            // A null continuation token asks for the first page of owned in-app items.
            Bundle ownedItems = billingService.getPurchases(3, "com.valvalia.movesum", "inapp", (String) null);
            int purchaseState = ownedItems.getInt("RESPONSE_CODE");
            if (purchaseState == 0) {
                List<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // Index-aligned with dataList: signature i belongs to purchase i.
                List<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (dataList == null) {
                    return new ArrayList<>();
                } else {
                    List<GooglePlayPurchase> purchases = new ArrayList<>(dataList.size());
                    Gson gson = new Gson();

                    for (int i = 0; i < dataList.size(); i++) {
                        String purchaseData = dataList.get(i);
                        String signature = signatureList.get(i);
                        // Purchases failing verification are dropped one by one instead of failing
                        // the whole query.
                        if (PurchaseVerifier.verifyPurchase(publicKey, purchaseData, signature)) {
                            purchases.add(gson.fromJson(purchaseData, GooglePlayPurchase.class));
                        }
                    }

                    return purchases;
                }
            }
        } catch (RemoteException rex) {
            Crashlytics.getInstance().core.logException(rex);
        }

        // A non-zero response or remote failure ends here with an empty list.
        return new ArrayList<>();
    }
}
