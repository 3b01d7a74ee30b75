package com.quatevex.bussystem.activity;

class DismissDialogTask implements Runnable {
    final HomeCardEventListener listener;

    DismissDialogTask(HomeCardEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The field is cleared after dismissing, so later tasks can tell that no picker is
        // showing.
        if (listener.activity.busInfoStore != null) {
            listener.activity.busInfoStore.dismiss();
            listener.activity.busInfoStore = null;
        }
    }
}
