/*
 * Runnable wrapper that calls the activity's refreshBusList, so the refresh can be posted to
 * another thread.
 */
package com.quatevex.bussystem.activity;

class HomeRefreshTask implements Runnable {
    final HomeActivity activity;

    HomeRefreshTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshBusList();
    }
}
