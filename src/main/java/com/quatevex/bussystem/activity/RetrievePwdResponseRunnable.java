package com.quatevex.bussystem.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.quatevex.api.BaseRecord;
import com.quatevex.api.NameItem;
import com.quatevex.util.BusApplication;
import com.quatevex.util.PrefsHelper;

/**
 * Applies the replies of the three retrieve-password steps: send code (6005), verify (6006) and
 * reset (6007).
 */
class RetrievePwdResponseRunnable implements Runnable {
    private final String code;
    private final Object response;
    private final int requestId;
    final RetrievePwdActivity activity;

    RetrievePwdResponseRunnable(RetrievePwdActivity retrievePwdActivity, int request, String eventCode, Object netResult) {
        activity = retrievePwdActivity;
        requestId = request;
        code = eventCode;
        response = netResult;
    }

    @Override
    public void run() {
        try {
            switch (requestId) {
                case 6005: {
                    // Each step closes the progress dialog first. Codes other than "-30000" show
                    // nothing.
                    activity.progress.dismiss();
                    if ("-30000".equals(code)) {
                        NameItem bundle = (NameItem) response;
                        if ("10000".equals(bundle.getCode())) {
                            // The transaction index is kept both on the activity and in prefs
                            // under "sTransactionindex".
                            activity.transactionIndex = bundle.getTransactionIndex();
                            new PrefsHelper(activity).setString("sTransactionindex", activity.transactionIndex);
                            // The static counter and the display both start at 60 so the countdown
                            // ticks stay in step.
                            RetrievePwdActivity.secondsLeft = 60;
                            activity.updateCountdown(60);
                            activity.showToast(false, bundle.getMessage());
                        } else {
                            // A failed step shows the server message only when it is non-empty.
                            if (!TextUtils.isEmpty(bundle.getMessage()))
                                activity.showToast(false, bundle.getMessage());
                        }
                    }
                }
                break;
                case 6006: {
                    activity.progress.dismiss();
                    if ("-30000".equals(code)) {
                        BaseRecord bundle = (BaseRecord) response;
                        if ("10000".equals(bundle.getCode())) {
                            // A verified code moves the screen on to step two.
                            activity.showStepTwo();
                        } else {
                            if (!TextUtils.isEmpty(bundle.getMessage()))
                                activity.showToast(false, bundle.getMessage());
                        }
                    }
                }
                break;
                case 6007: {
                    activity.progress.dismiss();
                    if ("-30000".equals(code)) {
                        BaseRecord bundle = (BaseRecord) response;
                        if ("10000".equals(bundle.getCode())) {
                            Intent intent = new Intent();
                            // The finish broadcast is sent before LoginActivity is started.
                            intent.setAction("activity.finish.receiver");
                            activity.sendBroadcast(intent);
                            BusApplication.getInstance().setEnabled(false);
                            Intent param = new Intent(activity, LoginActivity.class);
                            // The flag and the phone number and password let the login screen
                            // start with the new credentials filled in.
                            param.putExtra("RetrievePwd", true);
                            param.putExtra("username", activity.phoneNumber);
                            param.putExtra("password", activity.password);
                            activity.startActivity(param);
                        } else {
                            if (!TextUtils.isEmpty(bundle.getMessage()))
                                activity.showToast(false, bundle.getMessage());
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
