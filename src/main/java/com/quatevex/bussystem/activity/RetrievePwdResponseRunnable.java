/*
 * Runnable that applies a retrieve-password request result to RetrievePwdActivity, branching on
 * request id. 6005 starts the code countdown, 6006 moves to the second step, and 6007 sends the
 * user back to login with the new credentials. Each branch closes the progress dialog first and
 * acts only when code is "-30000". A non-empty record message is shown when the record code is not
 * "10000", and any exception is dropped silently.
 */
package com.quatevex.bussystem.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.quatevex.api.BaseRecord;
import com.quatevex.api.NameItem;
import com.quatevex.util.BusApplication;
import com.quatevex.util.PrefsHelper;

class RetrievePwdResponseRunnable implements Runnable {
    private final String code;
    private final Object response;
    private final int requestId;
    final RetrievePwdActivity activity;

    RetrievePwdResponseRunnable(RetrievePwdActivity retrievePwdActivity, int request, String errorCode, Object netResult) {
        activity = retrievePwdActivity;
        requestId = request;
        code = errorCode;
        response = netResult;
    }

    @Override
    public void run() {
        try {
            switch (requestId) {
                case 6005: {
                    // Dismissing before the cast means the dialog closes even when the response
                    // cannot be cast.
                    activity.progress.dismiss();
                    if ("-30000".equals(code)) {
                        NameItem record = (NameItem) response;
                        if ("10000".equals(record.getCode())) {
                            // The transaction index is kept in the activity and also saved under
                            // sTransactionindex, so it can be read back from preferences.
                            activity.transactionIndex = record.getTransactionIndex();
                            new PrefsHelper(activity).setString("sTransactionindex", activity.transactionIndex);
                            // Resetting the shared static counter to 60 and showing 60 means the
                            // next RetrievePwdCountdownRunnable tick shows 59.
                            RetrievePwdActivity.secondsLeft = 60;
                            activity.updateCountdown(60);
                            activity.showToast(false, record.getMessage());
                        } else {
                            if (!TextUtils.isEmpty(record.getMessage()))
                                activity.showToast(false, record.getMessage());
                        }
                    }
                }
                break;
                case 6006: {
                    activity.progress.dismiss();
                    if ("-30000".equals(code)) {
                        BaseRecord record = (BaseRecord) response;
                        if ("10000".equals(record.getCode())) {
                            activity.showStepTwo();
                        } else {
                            if (!TextUtils.isEmpty(record.getMessage()))
                                activity.showToast(false, record.getMessage());
                        }
                    }
                }
                break;
                case 6007: {
                    activity.progress.dismiss();
                    if ("-30000".equals(code)) {
                        BaseRecord record = (BaseRecord) response;
                        if ("10000".equals(record.getCode())) {
                            Intent intent = new Intent();
                            // The "activity.finish.receiver" broadcast goes out before
                            // LoginActivity starts, so receivers listening for it can close their
                            // screens first.
                            intent.setAction("activity.finish.receiver");
                            activity.sendBroadcast(intent);
                            BusApplication.getInstance().setEnabled(false);
                            Intent loginIntent = new Intent(activity, LoginActivity.class);
                            // The RetrievePwd flag travels with the phone number and the new
                            // password as username and password extras.
                            loginIntent.putExtra("RetrievePwd", true);
                            loginIntent.putExtra("username", activity.phoneNumber);
                            loginIntent.putExtra("password", activity.password);
                            activity.startActivity(loginIntent);
                        } else {
                            if (!TextUtils.isEmpty(record.getMessage()))
                                activity.showToast(false, record.getMessage());
                        }
                    }
                }
                break;
                default:
            }
        } catch (Exception ignore) {
        }
    }
}
