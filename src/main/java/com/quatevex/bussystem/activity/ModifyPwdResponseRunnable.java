/*
 * Runnable that handles the result of a password-change request posted back to ModifyPwdActivity.
 * Only request id 6004 is acted on, and any exception is dropped silently.
 */
package com.quatevex.bussystem.activity;

import android.text.TextUtils;

import com.quatevex.api.BaseRecord;

class ModifyPwdResponseRunnable implements Runnable {
    private final String code;
    private final Object response;
    private final int requestId;
    final ModifyPwdActivity activity;

    ModifyPwdResponseRunnable(ModifyPwdActivity modifyPwdActivity, int request, String errorCode, Object netResult) {
        activity = modifyPwdActivity;
        requestId = request;
        code = errorCode;
        response = netResult;
    }

    @Override
    public void run() {
        try {
            switch (requestId) {
                case 6004: {
                    // The progress dialog is dismissed before the cast, so it closes even for
                    // codes other than "-30000" or when the cast fails.
                    activity.progressHelper.dismiss();
                    if ("-30000".equals(code)) {
                        BaseRecord record = (BaseRecord) response;
                        // With record code "10000" the message is shown and the activity finishes.
                        // Any other record code keeps the activity open and shows the message only
                        // when it is non-empty.
                        if ("10000".equals(record.getCode())) {
                            activity.showToast(false, record.getMessage());
                            activity.finish();
                        } else {
                            if (!TextUtils.isEmpty(record.getMessage()))
                                activity.showToast(false, record.getMessage());
                        }
                    }
                    break;
                }
                // Other request ids do nothing, not even dismiss the dialog.
                default:
            }
        } catch (Exception ignore) {
        }
    }
}
