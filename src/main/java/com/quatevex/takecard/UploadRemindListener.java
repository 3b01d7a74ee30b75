package com.quatevex.takecard;

/**
 * onWifiRequired comes from PictureUploadManager and onNoNetwork from RecordUploadManager, each at
 * most once per arming.
 */
public interface UploadRemindListener {
    void onWifiRequired();

    void onNoNetwork();
}
