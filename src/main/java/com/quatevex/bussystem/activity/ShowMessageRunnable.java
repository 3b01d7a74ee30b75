/*
 * Runnable that shows a string resource in the login screen's error view, making the view visible
 * first when it is hidden.
 */
package com.quatevex.bussystem.activity;

import android.view.View;

class ShowMessageRunnable implements Runnable {
    private final int messageId;
    final LoginActivity activity;

    ShowMessageRunnable(LoginActivity loginActivity, int id) {
        activity = loginActivity;
        messageId = id;
    }

    @Override
    public void run() {
        if (activity.errorView.getVisibility() != View.VISIBLE)
            activity.errorView.setVisibility(View.VISIBLE);
        // messageId is passed to setText as a resource id, not as literal text.
        activity.errorView.setText(messageId);
    }
}
