/*
 * Base broadcast receiver that ignores both the Context and the Intent and just calls the
 * subclass's onReceived.
 */
package com.valvalia.movesum.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SimpleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onReceived();
    }

    public abstract void onReceived();
}
