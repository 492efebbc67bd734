/*
 * Preference screen for settings: it inflates the preferences from XML, sets the
 * smart-notification checkbox from NotificationScheduler and restyles two titles with the regular
 * font. The attached context, if it implements RestoreListener, is kept from onAttach to onDetach
 * and told when the restore cell is clicked. Any other dialog preference opens an AlertDialog
 * built from DisconnectFitPreference's texts, and its positive button runs
 * DisconnectClickListener.
 */
package com.valvalia.movesum.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.valvalia.movesum.R;
import com.valvalia.movesum.fonts.FontFace;
import com.valvalia.movesum.notification.NotificationScheduler;
import com.valvalia.movesum.util.AppUtils;

import java.lang.ref.WeakReference;

public class SettingsFragment extends PreferenceFragmentCompat  {

    /**
     * Null while detached or when the host is not a RestoreListener; restore clicks then do
     * nothing.
     */
    private RestoreListener restoreListener;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.prefs_settings);
        // These run after addPreferencesFromResource(R.xml.prefs_settings) and look their
        // preferences up by key.
        setupSmartNotificationPref();
        setupRestorePurchasesPref();
        setupDisconnectPref();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RestoreListener) {
            restoreListener = (RestoreListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        restoreListener = null;
    }

    private void setupSmartNotificationPref() {
        CheckBoxPreference activeMoveSumPreference =
                (CheckBoxPreference) findPreference("checkbox_smart_notification");
        // The checked state comes from NotificationScheduler.isActive, so the box mirrors the
        // scheduler rather than a stored preference value.
        activeMoveSumPreference.setChecked(NotificationScheduler.getInstance(getActivity()).isActive());
        activeMoveSumPreference.setOnPreferenceClickListener(new SmartNotificationListener(this));
    }

    private void setupRestorePurchasesPref() {
        Preference restorePurchases = findPreference("cell_restore_purchases");
        // The key must exist in the XML, or findPreference returns null, and the title must be
        // non-null, or toString throws.
        restorePurchases.setTitle(AppUtils.applyTypeface(getContext(), FontFace.REGULAR, restorePurchases.getTitle().toString()));
    }

    private void setupDisconnectPref() {
        Preference disconnectPreference = findPreference("dialog_disconnect");
        disconnectPreference.setTitle(AppUtils.applyTypeface(getContext(), FontFace.REGULAR, disconnectPreference.getTitle().toString()));
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Super is not called, so the library's own preference dialog fragment never appears and
        // this method handles every dialog preference.
        FragmentActivity activity = getActivity();
        // With no activity from getActivity(), clicks do nothing.
        if (activity != null) {
            String key = preference.getKey();

            if ("cell_restore_purchases".equals(key)) {
                // Null when the host activity is not a RestoreListener or the fragment is
                // detached.
                if (restoreListener != null) {
                    restoreListener.onRestoreStarted();
                }
            } else {
                // Any other preference handled here is the disconnect dialog
                WeakReference<FragmentActivity> activityWeakRef = new WeakReference<>(activity);
                // The cast throws ClassCastException if a dialog preference other than
                // DisconnectFitPreference reaches this branch.
                DisconnectFitPreference disconnectPreference = (DisconnectFitPreference) preference;
                // The negative button has no listener, so it only dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(disconnectPreference.getTitle())
                        .setMessage(disconnectPreference.getDialogMessage())
                        .setPositiveButton(disconnectPreference.getPositiveButtonText(), new DisconnectClickListener(this, activityWeakRef))
                        .setNegativeButton(disconnectPreference.getNegativeButtonText(), null)
                        .create()
                        .show();
            }

        }
    }

}
