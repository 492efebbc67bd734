/*
 * Base for the SDK's pop-up activities: it applies the dialog theme on creation and opens the
 * watermark link that each subclass builds.
 */
package com.normezo.view.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.normezo.R;
import com.normezo.view.util.NormeZoUtils;

/**
 * Base of the SDK's activities: shows them as a dialog, and opens the page of the "powered by"
 * watermark when it is tapped.
 */
public abstract class NormeZoBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate sets up the window, so that it applies to it.
        setTheme(R.style.normeZoDialogPageStyle);
        super.onCreate(savedInstanceState);
    }

    protected abstract String generateUrlForClickOnPoweredByWaterMark();

    protected void onWatermarkClick() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(generateUrlForClickOnPoweredByWaterMark())));
        } catch (ActivityNotFoundException e) {
            Log.e(NormeZoUtils.TAP_REASON_SDK_LOG_TAG, "No app opens the watermark link", e);
        }
    }
}
