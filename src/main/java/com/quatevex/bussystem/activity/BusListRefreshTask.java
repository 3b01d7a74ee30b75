package com.quatevex.bussystem.activity;

/**
 * Runnable that only calls refreshBusList on the activity.
 */
class BusListRefreshTask implements Runnable {
    final HomeActivity activity;

    BusListRefreshTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshBusList();
    }
}
