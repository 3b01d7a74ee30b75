/*
 * Closes the home activity's item picker, if one is open; HomeCardEventListener queues it on the
 * UI thread after a card read.
 */
package com.quatevex.bussystem.activity;

class DismissDialogTask implements Runnable {
    final HomeCardEventListener listener;

    DismissDialogTask(HomeCardEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.activity.pickerDialog != null) {
            listener.activity.pickerDialog.dismiss();
            listener.activity.pickerDialog = null;
        }
    }
}
