package com.valvalia.movesum.billing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.valvalia.movesum.billing.model.GooglePlayProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * A Simple AsyncTask which queries product details from GooglePlay.
 */
public class QueryProductsTask extends AsyncTask<Void, Void, List<GooglePlayProduct>> {

    /**
     * Captured at creation. A later disconnect does not clear it.
     */
    private IInAppBillingService billingService;
    private ProductsListener listener;

    /**
     * Constructor.
     * @param requestListener The products listener
     * @param service The service
     */
    public QueryProductsTask(ProductsListener requestListener, IInAppBillingService service) {
        billingService = service;
        listener = requestListener;
    }

    /**
     * Query Google for the products
     * @param params Unused
     * @return The list of products
     */
    @Override
    protected List<GooglePlayProduct> doInBackground(Void... params) {
        return doQueryProducts(params);
    }

    /**
     * Send the products to the uiThread
     * @param googlePlayProducts The products
     */
    @Override
    protected void onPostExecute(List<GooglePlayProduct> googlePlayProducts) {
        deliverProducts(googlePlayProducts);
    }

    @Override
    protected void onPreExecute() { }

    /**
     * Query Google for the products
     * @param params Unused
     * @return The list of products
     */
    protected List<GooglePlayProduct> doQueryProducts(Void... params) {
        List<GooglePlayProduct> products;

        // A missing service yields an empty list rather than null, so listeners can always
        // iterate.
        if(billingService != null) {
            List<String> itemIds = new ArrayList<>();
            // Only the pack product is queried. Other ProductEnum constants get no details unless
            // their ids are added here.
            itemIds.add(ProductEnum.PACK.getProductId());

            products = queryProductDetails(itemIds);
        } else {
            timber.log.Timber.e("BillingService is null");
            products = new ArrayList<>();
        }

        return products;
    }

    /**
     * Send data to the listener
     * @param googlePlayProducts The products
     */
    protected void deliverProducts(List<GooglePlayProduct> googlePlayProducts) {
        // Cancelled tasks deliver nothing. An empty list is still delivered.
        if(!isCancelled() && listener != null) {
            listener.onProductsReceived(googlePlayProducts);
        }
    }

    /**
     * Retrieve the products from Google
     * @param itemIds The product Ids
     * @return List of products
     */
    private List<GooglePlayProduct> queryProductDetails(List<String> itemIds) {
        // Every failure path returns this list empty.
        List<GooglePlayProduct> products = new ArrayList<>();
        Bundle skuDetailsQuerybundle = new Bundle();
        // The cast holds because doQueryProducts always builds an ArrayList.
        skuDetailsQuerybundle.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) itemIds);

        try {
            Bundle skuDetails = billingService.getSkuDetails(3, "com.valvalia.movesum", "inapp", skuDetailsQuerybundle);
            int response = skuDetails.getInt("RESPONSE_CODE");

            if (response == 0) {
                // Each entry is one product's JSON, parsed into a GooglePlayProduct.
                List<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                if (responseList != null) {
                    Gson gson = new Gson();
                    GooglePlayProduct product;
                    for (String res : responseList) {
                        product = gson.fromJson(res, GooglePlayProduct.class);
                        products.add(product);
                    }
                }
            } else {
                // A non-zero response is only logged, and the caller gets an empty list.
                Crashlytics.getInstance().core.log(
                        String.format(
                                "Received response code %s from GooglePlay product query.",
                                response
                        )
                );
            }
        } catch (RemoteException rex) {
            timber.log.Timber.e("Query Products: " + rex.getMessage());
            Crashlytics.getInstance().core.logException(rex);
        }

        return products;
    }
}
