/*
 * Runnable that calls the login activity's submitLogin, reaching it through the editor listener
 * that created it.
 */
package com.quatevex.bussystem.activity;

class LoginAttemptTask implements Runnable {
    final LoginEditorActionListener editorListener;

    LoginAttemptTask(LoginEditorActionListener listener) {
        editorListener = listener;
    }

    @Override
    public void run() {
        editorListener.activity.submitLogin();
    }
}
