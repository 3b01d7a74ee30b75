/*
 * Singleton that runs one UploadCallback pass over pending sign-record pictures through a
 * QiniuUploader, when the network rules allow. state is 1 while a pass runs. UploadCallback resets
 * it to 0 when the pass ends, on cancellation, or on error code -100, so start is ignored during a
 * pass.
 */
package com.quatevex.takecard;

import com.quatevex.util.AppLogger;
import com.quatevex.util.BusApplication;
import com.quatevex.util.NetworkUtil;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.QiniuUploader;

public class PictureUploadManager {

    static final String TAG = PictureUploadManager.class.getSimpleName();
    private UploadRemindListener listener;// 上传回调接口
    /**
     * Only ever cleared in this class, so the Wi-Fi reminder fires at most once for this
     * singleton.
     */
    private boolean wifiReminded = true;
    private UploadCallback callback;
    QiniuUploader uploader;
    private PrefsHelper prefs;
    int state = 0;//0:stop;1:running

    /**
     * uploader must exist before UploadCallback is built, because that constructor registers
     * itself as its listener.
     */
    PictureUploadManager() {
        uploader = new QiniuUploader(false);
        callback = new UploadCallback(this);
        prefs = new PrefsHelper(null);
    }

    public static PictureUploadManager getInstance() {
        return UploadManagerHolder.INSTANCE;
    }

    // To Judge whether upload is allowed or not
    private boolean isUploadAllowed() {
        boolean remind = prefs.getBooleanOrDefault("upload_not_wifi_remind", true);
        //0 = disable upload when not wifi;1 = allow upload when not wifi
        int mode = prefs.getIntOrDefault("upload_network_mode", 0);

        // With no network the result is false and with Wi-Fi it is true. Other networks give true
        // only when upload_network_mode is 1, and the reminder fires first if it is enabled.
        if (NetworkUtil.isNetworkAvailable(BusApplication.getInstance())) {
            if (NetworkUtil.isWifiConnected(BusApplication.getInstance())) {
                return true;
            } else {
                if (mode != 1) {
                    return false;
                } else {
                    if (remind && listener != null && wifiReminded) {
                        listener.onWifiRequired();
                        wifiReminded = false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(UploadRemindListener listener) {
        this.listener = listener;
    }

    /**
     * 启动图片上传任务
     * @see QiniuUploader
     * @see UploadCallback
     */
    public void start() {
        if (state == 0) {
            if (isUploadAllowed()) {
                AppLogger.debug(TAG, "开启图片上传任务");
                // run executes on the caller's thread; it sets state to 1 and starts the first
                // upload.
                callback.run();
            }
        }
    }

    /**
     * 停止图片上传任务
     */
    public void stop() {
        if (state == 1) {
            AppLogger.debug(TAG, "停止图片上传任务");
            // state returns to 0 only when UploadCallback.onCancelled runs or the pass ends.
            uploader.setCancelled(true);
        }
    }
}
