/*
 * Click handler for the smart-notification checkbox: it copies the checkbox's checked state into
 * NotificationScheduler.setActive through the application context.
 */
package com.valvalia.movesum.settings;

import android.app.Activity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;

import com.valvalia.movesum.notification.NotificationScheduler;

class SmartNotificationListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    SmartNotificationListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        CheckBoxPreference smartNotificationPref = (CheckBoxPreference) preference;
        Activity activity = fragment.getActivity();
        if (activity != null) {
            // The checkbox has already toggled before this listener runs, so isChecked gives the
            // new value.
            NotificationScheduler
                    .getInstance(activity.getApplicationContext())
                    .setActive(smartNotificationPref.isChecked());
        }
        // True marks the click as handled, even when the fragment has no activity and nothing was
        // saved.
        return true;
    }
}
