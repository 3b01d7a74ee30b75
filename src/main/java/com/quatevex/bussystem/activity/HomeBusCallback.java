/*
 * Answers the dialog closed by dismissSecondConfirmDialog: confirm and cancel both dismiss it, and
 * confirm then starts the record upload manager.
 */
package com.quatevex.bussystem.activity;

import com.quatevex.bussystem.dialog.ConfirmCallback;
import com.quatevex.bussystem.dialog.DialogManager;
import com.quatevex.takecard.RecordUploadManager;

class HomeBusCallback implements ConfirmCallback {

    final HomeActivity activity;

    HomeBusCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // The dialog is dismissed before the upload starts, so it is closed even if starting the
        // upload throws.
        DialogManager.getInstance(activity).dismissSecondConfirmDialog();
        // 上传数据
        RecordUploadManager.getInstance().start();
    }

    @Override
    public void onCancel() {
        DialogManager.getInstance(activity).dismissSecondConfirmDialog();
    }
}
