/*
 * Callback an activity implements to be told that a purchase restore was requested.
 */
package com.valvalia.movesum.settings;

public interface RestoreListener {
    void onRestoreStarted();
}
