package com.quatevex.bussystem.activity;

import android.text.TextUtils;

import com.quatevex.api.BaseRecord;

/**
 * Handles the server reply for request 6004 on the modify-password screen.
 */
class ModifyPwdResponseRunnable implements Runnable {
    private final String code;
    private final Object response;
    private final int requestId;
    final ModifyPwdActivity activity;

    ModifyPwdResponseRunnable(ModifyPwdActivity modifyPwdActivity, int request, String eventCode, Object netResult) {
        activity = modifyPwdActivity;
        requestId = request;
        code = eventCode;
        response = netResult;
    }

    @Override
    public void run() {
        try {
            switch (requestId) {
                case 6004: {
                    activity.progressHelper.dismiss();
                    // Any code other than "-30000" dismisses the progress dialog and shows nothing
                    // else.
                    if ("-30000".equals(code)) {
                        BaseRecord bundle = (BaseRecord) response;
                        // On "10000" the server message is shown and the screen closes. Otherwise
                        // a non-empty message is shown.
                        if ("10000".equals(bundle.getCode())) {
                            activity.showToast(false, bundle.getMessage());
                            activity.finish();
                        } else {
                            if (!TextUtils.isEmpty(bundle.getMessage()))
                                activity.showToast(false, bundle.getMessage());
                        }
                    }
                    break;
                }
                // Other request ids and any exception are ignored.
                default:
            }
        } catch (Exception ignore) {
        }
    }
}
