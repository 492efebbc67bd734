/*
 * Pop-up activity for a rule's event. onCreate reads the event type from the intent bundle and
 * builds the matching page, and every later lifecycle call, click and key is passed on to that
 * page. If the bundle is missing, the type is invalid or the page rejects its bundle, the event is
 * reported as an internal error and the activity finishes; page stays null, so the other callbacks
 * skip it.
 */
package com.normezo.view.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoGeneralCons;
import com.normezo.view.pages.NormeZoRulePageBase;
import com.normezo.view.util.NormeZoUtils;

/**
 * Shows the pop-up of a rule's event. The event type in the intent's bundle picks the page, and
 * the activity hands its lifecycle, clicks and keys on to it.
 */
public class NormeZoActivity extends NormeZoBaseActivity implements View.OnClickListener {

    private NormeZoEventTypes eventType;
    private NormeZoRulePageBase page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getIntent().getBundleExtra(NormeZoGeneralCons.INTENT_BUNDLE_PARAM);
        // The type is checked before getById is called, so an unknown id never reaches page
        // creation.
        if (params != null && NormeZoEventTypes.isValidType(params.getInt(NormeZoGeneralCons.INTENT_EVENT_TYPE_PARAM))) {
            eventType = NormeZoEventTypes.getById(params.getInt(NormeZoGeneralCons.INTENT_EVENT_TYPE_PARAM));
            page = NormeZoRulePageBase.createPageByEventType(eventType, params);
        }
        if (page == null || !page.parseBundle()) {
            Log.e(NormeZoUtils.TAP_REASON_SDK_LOG_TAG, "Can't open " + getClass().getName() + ", the bundle parameters are incomplete");
            // The event ends here, so that the rules can go on
            if (eventType != null) {
                NormeZo.reportEventResult(eventType, NormeZoEventResult.INTERNAL_ERROR, NormeZoEventSubResult.ERROR_OPENNING_ACTIVITY);
            }
            // Also clears a page whose parseBundle failed, so the later null checks skip it.
            page = null;
            finish();
            return;
        }
        page.onCreate(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            page.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (page != null) {
            // The page sees the key first, but its answer is not used: the base Activity still
            // handles the key afterwards.
            page.onKeyDown(this, keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The watermark is the activity's own; every other view is one of the page's options.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normeZoPoweredByWatermarkImg) {
            onWatermarkClick();
        } else if (page != null) {
            page.onClick(this, v);
        }
    }

    @Override
    protected String generateUrlForClickOnPoweredByWaterMark() {
        // Fills the URL format with the fixed page kind, then the event type's name in lower case,
        // then the app name, in that order.
        return String.format(NormeZoGeneralCons.POWERED_BY_WATERMARK_ACTION_URL_FORMAT, "rule_page",
                eventType.name().toLowerCase(), NormeZo.getConf().getAppName());
    }
}
