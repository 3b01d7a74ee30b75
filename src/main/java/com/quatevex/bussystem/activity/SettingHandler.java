/*
 * Main-thread handler that writes cache status text into SettingActivity's cacheSizeView. It is
 * driven by SettingCacheListener and SettingClearCallback, which post message 0, 1 or 2.
 */
package com.quatevex.bussystem.activity;

import android.os.Handler;
import android.os.Message;

import com.quatevex.bussystem.R;

/**
 * Shows cache status text in cacheSizeView: 0 is calculating, 1 is clearing, 2 is the size.
 */
class SettingHandler extends Handler {
    final SettingActivity activity;

    SettingHandler(SettingActivity settingActivity) {
        activity = settingActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                activity.cacheSizeView.setText(R.string.calculating_cache);
                break;
            case 1:
                activity.cacheSizeView.setText(R.string.clearing_cache);
                break;
            case 2: {
                // A non-Long obj, including null, is ignored and leaves the previous text.
                // SettingCacheListener always sends a boxed long sum.
                if (message.obj instanceof Long)
                    activity.cacheSizeView.setText(activity.formatMegabytes(((Long) message.obj).longValue()));
            }
            break;
            default:
        }
    }
}
