package com.quatevex.takecard;

/**
 * UploadManager2 的单例持有类
 */
class UploadManagerHolder {
    /**
     * The JVM initialises this once, on the first getInstance call, under its class-initialisation
     * lock.
     */
    static UploadManager2 INSTANCE = new UploadManager2();
}
