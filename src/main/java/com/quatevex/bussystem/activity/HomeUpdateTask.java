/*
 * Runnable wrapper that calls the activity's refreshBusCount, so the count update can be posted to
 * another thread.
 */
package com.quatevex.bussystem.activity;

class HomeUpdateTask implements Runnable {
    final HomeActivity activity;

    HomeUpdateTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshBusCount();
    }
}
