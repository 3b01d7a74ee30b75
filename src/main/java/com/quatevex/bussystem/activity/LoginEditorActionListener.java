package com.quatevex.bussystem.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Keyboard action listener for the login form. Only the Done action triggers a login attempt,
 * which is run through runOnUiThread.
 */
class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginActivity activity;

    LoginEditorActionListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public boolean onEditorAction(TextView view, int id, KeyEvent event) {
        boolean handled = false;
        // Any other action id returns false, so the TextView applies its own default handling.
        if (id == EditorInfo.IME_ACTION_DONE) {
            // runOnUiThread runs the task at once when called on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread(new LoginAttemptTask(this));
            handled = true;
        }
        return handled;
    }
}
