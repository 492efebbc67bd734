/*
 * Runnable, run on its own thread, that reads last week's steps through FitClient using the
 * listener's service application context.
 */
package com.valvalia.movesum.receiver;

import com.valvalia.movesum.fit.FitClient;

class FitSyncTask implements Runnable {
    final FitConnectionListener listener;

    FitSyncTask(FitConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        FitClient.getInstance(listener.service.getApplicationContext()).readStepsLastWeek();
    }
}
