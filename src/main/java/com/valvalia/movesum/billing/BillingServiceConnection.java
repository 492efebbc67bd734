package com.valvalia.movesum.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Mirrors the bind state into BillingActivity.billingService, which the activity uses as its
 * is-bound flag.
 */
class BillingServiceConnection implements ServiceConnection {

    final BillingActivity activity;

    /**
     * Constructor.
     */
    BillingServiceConnection(BillingActivity billingActivity) {
        activity = billingActivity;
    }

    /**
     * Called when the service is disconnected.
     * @param name Component name
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.billingService = null;
    }

    /**
     * Hook into Google's IAP Billing services
     * @param name Component name
     * @param service The system service
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.billingService = IInAppBillingService.Stub.asInterface(service);
        // The field is set before the hook runs, because the hook queries products right away.
        activity.onBillingConnected();
    }
}
