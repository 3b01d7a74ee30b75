/*
 * Replaces any open item picker with a new one listing the matched users, and sends the selection
 * back to the photo taker through RecordCallback; HomeCardEventListener runs it on the UI thread.
 */
package com.quatevex.bussystem.activity;

import com.quatevex.bussystem.dialog.ItemPickerDialog;

import java.util.ArrayList;

/**
 * Shows an item picker over the given users, keeping the sign time of the card read.
 */
class ShowRecordTask implements Runnable {

    private final ArrayList users;
    private final int searchType;
    private final long signTime;
    final HomeCardEventListener listener;

    ShowRecordTask(HomeCardEventListener listener,
                   ArrayList users, int searchType, long signTime) {
        this.listener = listener;
        this.users = users;
        this.searchType = searchType;
        this.signTime = signTime;
    }

    @Override
    public void run() {
        // 关闭对话框
        if (listener.activity.pickerDialog != null) {
            // The previous picker is dismissed, not just dropped, so a second match result never
            // stacks a picker over an older one.
            listener.activity.pickerDialog.dismiss();
            listener.activity.pickerDialog = null;
        }
        listener.activity.pickerDialog = new ItemPickerDialog(
                listener.activity, users, searchType,
                signTime);
        listener.activity.pickerDialog
                .setItemSelectListener(new RecordCallback(this));
        listener.activity.pickerDialog.show();
    }
}
