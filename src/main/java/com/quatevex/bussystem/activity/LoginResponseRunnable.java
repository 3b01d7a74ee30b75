/*
 * Runnable that turns a login request's result code into a toast. It always closes the progress
 * dialog first, then picks a fixed string or the server record's message.
 */
package com.quatevex.bussystem.activity;

import android.text.TextUtils;

import com.quatevex.api.BaseRecord;
import com.quatevex.bussystem.R;

class LoginResponseRunnable implements Runnable {
    private final String code;
    private final Object response;
    final LoginActivity activity;

    LoginResponseRunnable(LoginActivity loginActivity, String errorCode, Object requestResult) {
        activity = loginActivity;
        code = errorCode;
        response = requestResult;
    }

    @Override
    public void run() {
        activity.progressHelper.dismiss();
        BaseRecord record;
        try {
            // These checks are ordered: fixed strings for "-30001", "-30002" and "-30006", and the
            // record's own message for "100005", "-30003" and "100003".
            if ("-30001".equals(code))
                activity.showToast(false, R.string.login_failure);
            else if ("-30002".equals(code))
                activity.showToast(false, R.string.login_account_or_pwd_error);
            else if ("100005".equals(code) || "-30003".equals(code) || "100003".equals(code)) {
                record = (BaseRecord) response;
                activity.showToast(false, record.getMessage());
            } else if ("-30006".equals(code))
                activity.showToast(false, R.string.request_expired);
            else if (!"100012".equals(code)) {
                record = (BaseRecord) response;
                if (!TextUtils.isEmpty(record.getMessage()))
                    activity.showToast(false, record.getMessage());
                else
                    activity.showToast(false, R.string.login_failure);
            }
        } catch (Exception e) {
            // A failed cast or a null response in either cast branch lands here and also shows
            // login_failure.
            activity.showToast(false, R.string.login_failure);
        }
    }
}
