package com.valvalia.movesum.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.t;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.valvalia.movesum.R;
import com.valvalia.movesum.fonts.FontFace;
import com.valvalia.movesum.notification.NotificationScheduler;
import com.valvalia.movesum.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Preference keys used here must match those in R.xml.prefs_settings.
 */
public class SettingsFragment extends PreferenceFragmentCompat  {

    private RestoreListener restoreListener;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        c(R.xml.prefs_settings);
        // These run after c(R.xml.prefs_settings) and look their preferences up by key.
        setupSmartNotificationPref();
        setupRestorePurchasesPref();
        setupDisconnectPref();
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // Restore stays inactive unless the host implements RestoreListener; the click is then
        // ignored.
        if (context instanceof RestoreListener) {
            restoreListener = (RestoreListener) context;
        }
    }

    @Override
    public void c() {
        super.c();
        // Cleared here; the click handler checks for null before using it.
        restoreListener = null;
    }

    private void setupSmartNotificationPref() {
        CheckBoxPreference activeMoveSumPreference =
                (CheckBoxPreference) a("checkbox_smart_notification");
        // The checkbox's initial state comes from NotificationScheduler.isActive().
        activeMoveSumPreference.d(NotificationScheduler.getInstance(k()).isActive());
        activeMoveSumPreference.a(new SmartNotificationListener(this));
    }

    private void setupRestorePurchasesPref() {
        Preference restorePurchases = a("cell_restore_purchases");
        restorePurchases.d(AppUtils.applyTypeface(j(), FontFace.REGULAR, restorePurchases.w().toString()));
    }

    private void setupDisconnectPref() {
        Preference disconnectPreference = a("dialog_disconnect");
        disconnectPreference.d(AppUtils.applyTypeface(j(), FontFace.REGULAR, disconnectPreference.w().toString()));
    }

    @Override
    public void b(Preference preference) {
        FragmentActivity activity = k();
        // With no activity from k(), clicks do nothing.
        if (activity != null) {
            String key = preference.B();

            if ("cell_restore_purchases".equals(key)) {
                if (restoreListener != null) {
                    restoreListener.onRestoreStarted();
                }
            } else {
                // Any other preference handled here is the disconnect dialog
                WeakReference<FragmentActivity> activityWeakRef = new WeakReference<>(activity);
                // Any key other than restore must belong to a DisconnectFitPreference, or this
                // cast throws ClassCastException.
                DisconnectFitPreference disconnectPreference = (DisconnectFitPreference) preference;
                // The confirm listener reaches the activity only through the weak reference above
                // and does nothing once it is gone; the other button gets a null listener.
                new t(k())
                        .a(disconnectPreference.w())
                        .b(disconnectPreference.b())
                        .a(disconnectPreference.d(), new DisconnectClickListener(this, activityWeakRef))
                        .b(disconnectPreference.e(), null)
                        .b()
                        .show();
            }

        }
    }

}
