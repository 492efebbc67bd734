/*
 * Relays the store's install referrer broadcast to the other receivers in this app that declare
 * the same action. It asks the PackageManager for every receiver of the action and keeps those in
 * this package other than itself. It then creates each one by reflection and calls its onReceive
 * with the same context and intent, one after another on the calling thread. A failure in one
 * target is logged and the loop goes on, while a failure outside the loop is logged and ends the
 * relay.
 */
package com.normezo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Forwards the com.android.vending.INSTALL_REFERRER broadcast to every other receiver of this package that handles it.
 * Register it in your Manifest:
 * <receiver android:name="com.normezo.sdk.NormeZoMultipleInstallReferrerBroadcastReceiver" android:exported="true">
 *	<intent-filter>
 *		<action android:name="com.android.vending.INSTALL_REFERRER" />
 *	</intent-filter>
 * </receiver>
 */

public class NormeZoMultipleInstallReferrerBroadcastReceiver extends BroadcastReceiver {
    /**
     * Class.newInstance is deprecated, hence the suppression; it requires each target class to
     * have an accessible no-argument constructor.
     */
    @SuppressWarnings("deprecation")
    @Override public void onReceive(Context context, Intent intent) {
        try {
            final PackageManager pm = context.getPackageManager();
            final Intent referrerIntent = new Intent("com.android.vending.INSTALL_REFERRER");
            final List<ResolveInfo> receivers = pm.queryBroadcastReceivers(referrerIntent, 0);

            if (receivers == null || receivers.isEmpty()) {
                return;
            }

            final String myPackage = context.getPackageName();

            for (final ResolveInfo target : receivers) {
                // Skipping its own class name keeps the receiver from creating itself and
                // recursing. The incoming intent must carry the referrer action, otherwise no
                // target is called.
                if (myPackage.equals(target.activityInfo.packageName) &&
                        "com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) &&
                        !getClass().getName().equals(target.activityInfo.name)) {
                    try {
                        //Delegate the intent to the other receiver
                        final Class<?> targetCls = Class.forName(target.activityInfo.name);
                        final BroadcastReceiver receiver = (BroadcastReceiver) targetCls.newInstance();
                        receiver.onReceive(context, intent);
                    } catch (final Throwable e) {
                        TRLogger.e("Failed to broadcast the com.android.vending.INSTALL_REFERRER intent to " + target, e);
                    }
                }
            }
        } catch (final Throwable e) {
            TRLogger.e("Failed to broadcast the com.android.vending.INSTALL_REFERRER", e);
        }
    }
}
