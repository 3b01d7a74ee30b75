package com.quatevex.bussystem.activity;

/**
 * Runnable that only calls refreshBusCount on the activity.
 */
class BusCountRefreshTask implements Runnable {
    final HomeActivity activity;

    BusCountRefreshTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshBusCount();
    }
}
