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
 * Applies the server replies for the personal screen: user info (6011), avatar change (6012) and
 * upload token (6015).
 */
class PersonalResponseRunnable implements Runnable {
    private final String code;
    private final Object response;
    private final int requestId;
    final PersonalActivity activity;

    PersonalResponseRunnable(PersonalActivity personalActivity, int request, String eventCode, Object netResult) {
        activity = personalActivity;
        requestId = request;
        code = eventCode;
        response = netResult;
    }

    @Override
    public void run() {
        try {
            PrefsHelper helper;
            switch (requestId) {
                case 6011: {
                    // The pull-to-refresh spinner stops whatever the code is, even on failure.
                    activity.refreshView.onRefreshComplete();
                    if ("-30000".equals(code)) {
                        RouteRef bundle = (RouteRef) response;
                        if ("10000".equals(bundle.getCode())) {
                            // The fetched user info is stored on the activity and handed to the
                            // application before the view is redrawn.
                            activity.userInfo = bundle.getRoute();
                            BusApplication.getInstance().setUserInfo(activity.userInfo);
                            activity.refreshUserInfo();
                        } else {
                            if (!TextUtils.isEmpty(bundle.getMessage()))
                                activity.showToast(false, bundle.getMessage());
                        }
                    }
                }
                break;
                case 6012: {
                    activity.progressHelper.dismiss();
                    if ("-30000".equals(code)) {
                        BaseRecord bundle = (BaseRecord) response;
                        if ("10000".equals(bundle.getCode())) {
                            activity.showToast(false, bundle.getMessage());
                            // The new bitmap is shown only after the server has accepted the
                            // change.
                            activity.avatarView.setImageBitmap(activity.avatarBitmap);
                        } else {
                            if (!TextUtils.isEmpty(bundle.getMessage()))
                                activity.showToast(false, bundle.getMessage());
                        }
                    }
                }
                break;
                case 6015: {
                    if ("-30000".equals(code)) {
                        TextEntry bundle = (TextEntry) response;
                        // The prefs hold the last upload url and token, so a repeated reply can be
                        // told from a new one.
                        helper = new PrefsHelper(activity);
                        if ("10000".equals(bundle.getCode())) {
                            // Upload again only when both the token and the url have changed
                            if (TextUtils.isEmpty(bundle.getToken()) || bundle.getToken().equals(helper.getString("school_qiniu_token")) || bundle.getUrl().equals(helper.getString("school_qiniu_url"))) {
                                activity.progressHelper.dismiss();
                                activity.showToast(false, R.string.change_pic_success);
                            } else {
                                // The new url and token are saved before the upload, so the next
                                // identical reply does not upload again.
                                helper.setString("school_qiniu_url", bundle.getUrl());
                                helper.setString("school_qiniu_token", bundle.getToken());
                                QiniuUploader uploader = new QiniuUploader(false);
                                uploader.setListener(activity.dataListener);
                                uploader.uploadBytes(HexUtil.bitmapToBytes(activity.avatarBitmap));
                            }
                        } else {
                            activity.progressHelper.dismiss();
                            activity.showToast(false, bundle.getMessage());
                        }
                    } else {
                        // Any code other than "-30000" closes the progress dialog with no message.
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
