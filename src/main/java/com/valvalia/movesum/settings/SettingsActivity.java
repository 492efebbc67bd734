/*
 * Settings screen built on BillingActivity: onCreate installs the toolbar as the action bar with a
 * title and up button, adds SettingsFragment on first creation and pads the root for the status
 * bar. As RestoreListener it answers the fragment's restore request by querying purchases and logs
 * both the start and the onPurchasesRestored callback.
 */
package com.valvalia.movesum.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valvalia.movesum.R;
import com.valvalia.movesum.billing.BillingActivity;

import timber.log.Timber;

public class SettingsActivity extends BillingActivity implements RestoreListener {
    @Bind(R.id.toolbar) Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefs);
        ButterKnife.bind(this);
        setSupportActionBar(mToolBar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it would swap it for a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, SettingsFragment.newInstance()).commit();
        }
        // Top padding equal to the status bar height keeps the content below the bar.
        findViewById(R.id.root).setPadding(0, getStatusBarHeight(), 0, 0);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen, and the item is still passed on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRestoreStarted() {
        queryPurchases();
        Timber.d("Restore started");
    }

    @Override
    protected void onPurchasesRestored() {
        super.onPurchasesRestored();
        Timber.d("Restore done");
    }

}
