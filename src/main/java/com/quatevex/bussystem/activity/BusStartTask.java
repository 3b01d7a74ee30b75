/*
 * Runnable that asks the DialogManager for this activity to show its wifi prompt over the home
 * activity.
 */
package com.quatevex.bussystem.activity;

import com.quatevex.bussystem.dialog.DialogManager;

class BusStartTask implements Runnable {
    final HomeActivity activity;

    BusStartTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DialogManager.getInstance(activity).showWifiPrompt(activity);
    }
}
