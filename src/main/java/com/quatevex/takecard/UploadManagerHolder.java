/*
 * Holds the PictureUploadManager instance, which is created when this class loads.
 */
package com.quatevex.takecard;

/**
 * PictureUploadManager 的单例持有类
 */
class UploadManagerHolder {
    static PictureUploadManager INSTANCE = new PictureUploadManager();
}
