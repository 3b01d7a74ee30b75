package com.quatevex.bussystem.activity;

import com.quatevex.bussystem.R;

/**
 * Shows the change_pic_success toast for the listener's activity.
 */
class ShowSuccessRunnable implements Runnable {
    final PersonalUploadListener listener;

    ShowSuccessRunnable(PersonalUploadListener uploadListener) {
        this.listener = uploadListener;
    }

    @Override
    public void run() {
        this.listener.activity.showToast(false, R.string.change_pic_success);
    }
}
