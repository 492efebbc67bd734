package com.valvalia.movesum.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.valvalia.movesum.util.DeviceIds;

/**
 * Fetches the advertising ID on a background thread and delivers it to the callback on the main
 * thread.
 */
class AdIdFetchTask extends AsyncTask<Void, String, String> {
    private AdIdCallback callback;
    private Context context;

    @Override
    protected String doInBackground(Void... params) {
        return getAdvertisingId(params);
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        deliverAdvertisingId(advertisingId);
    }

    public AdIdFetchTask(AdIdCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * The result may be null or empty. AliasIdCallback then leaves the ID out.
     */
    protected String getAdvertisingId(Void... params) {
        return DeviceIds.getAdvertisingId(context);
    }

    protected void deliverAdvertisingId(String advertisingId) {
        super.onPostExecute(advertisingId);

        // A null callback is allowed. In that case the result is dropped.
        if (callback != null) {
            callback.onAdvertisingIdReceived(advertisingId);
        }
    }
}
