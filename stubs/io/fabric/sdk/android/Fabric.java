package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for Fabric, which starts the crash reporting kits: it only logs the kits it is given.
 */
public class Fabric {
    /**
     * Returns nothing, where Fabric's with returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "Started with " + Arrays.toString(kits));
    }
}
