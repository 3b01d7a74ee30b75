package com.quatevex.bussystem.activity;

import android.text.TextUtils;

import com.quatevex.api.RouteRef;
import com.quatevex.api.TextEntry;
import com.quatevex.api.BaseRecord;
import com.quatevex.bussystem.R;
import com.quatevex.util.BusApplication;
import com.quatevex.util.HexUtil;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.QiniuUploader;

/**
 * Runnable that applies a network result to PersonalActivity, branching on request id. 6011
 * reloads the user info, 6012 confirms the new avatar picture, and 6015 decides from a returned
 * token and url whether to upload the avatar again. Each branch acts only when code is "-30000",
 * and any exception, including a failed cast, ends the run without a message.
 */
class PersonalResponseRunnable implements Runnable {
    private final String code;
    private final Object response;
    private final int requestId;
    final PersonalActivity activity;

    PersonalResponseRunnable(PersonalActivity personalActivity, int request, String errorCode, Object netResult) {
        activity = personalActivity;
        requestId = request;
        code = errorCode;
        response = netResult;
    }

    @Override
    public void run() {
        try {
            PrefsHelper helper;
            switch (requestId) {
                case 6011: {
                    // The pull-to-refresh view is completed before the code check, so the spinner
                    // stops whatever the result.
                    activity.refreshView.onRefreshComplete();
                    if ("-30000".equals(code)) {
                        RouteRef record = (RouteRef) response;
                        if ("10000".equals(record.getCode())) {
                            // The new route becomes both the activity's userInfo and the
                            // application-wide copy before the view is redrawn from it.
                            activity.userInfo = record.getRoute();
                            BusApplication.getInstance().setUserInfo(activity.userInfo);
                            activity.refreshUserInfo();
                        } else {
                            if (!TextUtils.isEmpty(record.getMessage()))
                                activity.showToast(false, record.getMessage());
                        }
                    }
                }
                break;
                case 6012: {
                    activity.progressHelper.dismiss();
                    if ("-30000".equals(code)) {
                        BaseRecord record = (BaseRecord) response;
                        if ("10000".equals(record.getCode())) {
                            activity.showToast(false, record.getMessage());
                            // The avatar view shows activity.avatarBitmap only after record code
                            // "10000", so a rejected change leaves the old picture visible.
                            activity.avatarView.setImageBitmap(activity.avatarBitmap);
                        } else {
                            if (!TextUtils.isEmpty(record.getMessage()))
                                activity.showToast(false, record.getMessage());
                        }
                    }
                }
                break;
                case 6015: {
                    if ("-30000".equals(code)) {
                        TextEntry record = (TextEntry) response;
                        // PrefsHelper holds the last token and url under school_qiniu_token and
                        // school_qiniu_url, which the check below compares against.
                        helper = new PrefsHelper(activity);
                        if ("10000".equals(record.getCode())) {
                            // Upload again only when both the token and the url have changed
                            if (TextUtils.isEmpty(record.getToken()) || record.getToken().equals(helper.getString("school_qiniu_token")) || record.getUrl().equals(helper.getString("school_qiniu_url"))) {
                                activity.progressHelper.dismiss();
                                activity.showToast(false, R.string.change_pic_success);
                            } else {
                                // The new url and token are saved before the upload starts. For
                                // example, if stored "a"/"u1" is followed by response "b"/"u2",
                                // both are saved and the upload runs. A later response "b"/"u3"
                                // then matches the token and only shows change_pic_success.
                                helper.setString("school_qiniu_url", record.getUrl());
                                helper.setString("school_qiniu_token", record.getToken());
                                QiniuUploader uploader = new QiniuUploader(false);
                                uploader.setListener(activity.uploadListener);
                                uploader.uploadBytes(HexUtil.bitmapToBytes(activity.avatarBitmap));
                            }
                        } else {
                            activity.progressHelper.dismiss();
                            activity.showToast(false, record.getMessage());
                        }
                    } else {
                        // Codes other than "-30000" only close the dialog and show no message.
                        activity.progressHelper.dismiss();
                    }
                }
                break;
                default:
            }
        } catch (Exception ignore) {
        }
    }
}
