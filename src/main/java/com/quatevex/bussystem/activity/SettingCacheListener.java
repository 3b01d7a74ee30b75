/*
 * Cache-size listener for SettingActivity that converts calculation events into SettingHandler
 * messages. 0 means calculating, 1 means busy and shows the clearing text, and 2 carries the total
 * size.
 */
package com.quatevex.bussystem.activity;

import android.os.Message;

import com.quatevex.util.CacheCalcListener;

class SettingCacheListener implements CacheCalcListener {
    final SettingActivity activity;

    SettingCacheListener(SettingActivity settingActivity) {
        activity = settingActivity;
    }

    @Override
    public void onStart() {
        activity.handler.sendEmptyMessage(0);
    }

    @Override
    public void onResult(long imageCache, String[] imageList, long fileCache, String[] fileList) {
        Message message = new Message();
        message.what = 2;
        // The long sum autoboxes to a Long, which is the type SettingHandler checks for. For
        // example, 3145728 image bytes plus 2097152 file bytes gives 5242880. The two path lists
        // are not used.
        message.obj = imageCache + fileCache;
        activity.handler.sendMessage(message);
    }

    @Override
    public void onBusy() {
        activity.handler.sendEmptyMessage(1);
    }
}
