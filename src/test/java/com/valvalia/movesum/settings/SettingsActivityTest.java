/*
 * Opens SettingsActivity with its SettingsFragment and checks the toolbar, restoring purchases and
 * disconnecting Fit. open() lays out the preference list by hand, so tap can click cells by their
 * position.
 */
package com.valvalia.movesum.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.android.vending.billing.PlayBillingService;
import com.valvalia.movesum.AppTestBase;
import com.valvalia.movesum.R;
import com.valvalia.movesum.billing.ProductEnum;
import com.valvalia.movesum.fit.FitClient;
import com.valvalia.movesum.fit.FitCallback;
import com.valvalia.movesum.onboarding.HelloActivity;
import com.valvalia.movesum.packs.PackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import timber.log.Timber;

public class SettingsActivityTest extends AppTestBase {
    /**
     * Both are set by open(), which every test calls first.
     */
    private SettingsActivity settings;
    private RecyclerView cells;

    private void open() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        cells = fragment.getListView();
        // RecyclerView adds its child views only during layout, so without these two calls
        // getChildAt in tap would return null.
        cells.measure(1000, 2000);
        cells.layout(0, 0, 1000, 2000);
    }

    /** Cells: 0 the category, 1 smart notifications, 2 restore purchases, 3 disconnect. */
    private void tap(int cell) {
        // getChildAt counts laid-out children, so the cell positions hold only while all four
        // cells fit in the 2000-pixel height.
        cells.getChildAt(cell).performClick();
        idle();
    }

    @Test
    public void theToolbarIsTheActionBarWithBackAndTheCategoryHasItsThemeStyle() {
        open();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        // The first preference is the category, whose layout is the theme's
        // preference_category_material.
        assertEquals(R.layout.preference_category_material, fragment.getPreferenceScreen().getPreference(0).getLayoutResource());
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar, the navigation (back) button among them; the
        // activity then finishes.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void restoringUnlocksNothingWhenNothingSignedIsOwned() {
        PlayBillingService play = installPlayStore();
        List<String> log = new ArrayList<>();
        // Collects Timber messages; Timber's planted trees are static, so the tree is uprooted
        // before the asserts to keep it out of later tests.
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                log.add(message);
            }
        };
        Timber.plant(tree);
        open();
        // The first restore runs with nothing owned, and the second with the purchase added below.
        tap(2);
        // the test's own purchase, whose signature is not the app's key's
        play.addPurchase("{\"productId\":\"com.valvalia.movesum.pack_1\",\"purchaseToken\":\"t\"}", "c2lnbmVk");
        tap(2);
        Timber.uproot(tree);

        // One "Restore done" per tap: both restores finish, yet neither unlocks the pack or shows
        // a dialog.
        assertEquals(2, Collections.frequency(log, "Restore done"));
        assertFalse(PackManager.getInstance(settings).isUnlocked(ProductEnum.PACK));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disconnectingFitAsksFirstThenOpensHelloInANewTask() {
        open();
        // The callbacks are empty; the test only needs FitClient connected before the disconnect
        // cell is tapped.
        FitClient.getInstance(settings).connect(new FitCallback() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnectionFailed() {
            }
        });
        // Marks the hello screen as seen, so the later check shows that disconnecting clears it.
        settings.getSharedPreferences("prefs_hello", 0).edit().putBoolean("key_hello_seen", true).commit();
        tap(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tap only opened the dialog; Fit stays connected until the positive button is
        // clicked.
        assertTrue(FitClient.getInstance(settings).isConnected());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent hello = shadowOf(settings).getNextStartedActivity();
        assertEquals(HelloActivity.class.getName(), hello.getComponent().getClassName());
        // assertEquals on the whole flag set means the intent carries no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, hello.getFlags());
        assertFalse(HelloActivity.isHelloSeen(settings.getApplication()));
        assertFalse(FitClient.getInstance(settings).isConnected());
        assertTrue(settings.isFinishing());
    }
}
