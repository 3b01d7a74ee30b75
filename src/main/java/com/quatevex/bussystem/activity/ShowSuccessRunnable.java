package com.quatevex.bussystem.activity;

import com.quatevex.bussystem.R;

/**
 * Closes the wait dialog and shows the change_pic_failure toast for the listener's activity.
 */
class ShowSuccessRunnable implements Runnable {
    final PersonalUploadListener listener;

    ShowSuccessRunnable(PersonalUploadListener uploadListener) {
        this.listener = uploadListener;
    }

    @Override
    public void run() {
        this.listener.activity.progressHelper.dismiss();
        this.listener.activity.showToast(false, R.string.change_pic_failure);
    }
}
