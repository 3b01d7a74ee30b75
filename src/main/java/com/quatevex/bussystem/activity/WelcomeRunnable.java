/*
 * Runnable that calls the welcome activity's loadLocalData when run.
 */
package com.quatevex.bussystem.activity;

class WelcomeRunnable implements Runnable {
    final WelcomeActivity activity;

    WelcomeRunnable(WelcomeActivity welcomeActivity) {
        activity = welcomeActivity;
    }

    @Override
    public void run() {
        activity.loadLocalData();
    }
}
