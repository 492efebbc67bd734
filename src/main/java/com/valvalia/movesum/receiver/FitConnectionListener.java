/*
 * Connection callback for FitClient: on success it starts a new thread running FitSyncTask, and
 * onConnectionFailed does nothing.
 */
package com.valvalia.movesum.receiver;

import com.valvalia.movesum.fit.FitCallback;

class FitConnectionListener implements FitCallback {
    final AlarmIntentService service;

    FitConnectionListener(AlarmIntentService service) {
        this.service = service;
    }

    @Override
    public void onConnected() {
        new Thread(new FitSyncTask(this)).start();
    }

    @Override
    public void onConnectionFailed() {

    }
}
