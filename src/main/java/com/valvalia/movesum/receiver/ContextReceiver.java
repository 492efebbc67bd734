/*
 * Base broadcast receiver that drops the Intent and passes only the Context on to subclasses
 * through handleReceive.
 */
package com.valvalia.movesum.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ContextReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleReceive(context);
    }

    public abstract void handleReceive(Context context);
}
