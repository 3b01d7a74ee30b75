/*
 * Repeatedly asks SavePicture's native writePicFile for the next written file path and passes each
 * non-empty path to both listeners. Otherwise it waits up to 10 seconds on the semaphore that
 * addPicData and stopWritePicTask release.
 */
package com.quatevex.takecard;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

class PicWriteThread extends Thread {
    final SavePicture saver;

    PicWriteThread(SavePicture saver) {
        this.saver = saver;
    }

    @Override
    public void run() {
        while (saver.running) {
            String path = saver.writePicFile();
            if (!TextUtils.isEmpty(path)) {
                if (saver.pictureListener != null)
                    saver.pictureListener.onPictureSaved(path);
                if (saver.sureListener != null)
                    saver.sureListener.onPictureSure(path);
            } else {
                try {
                    saver.semaphore.tryAcquire(10, TimeUnit.SECONDS);
                } catch (Exception e) {

                }
            }
        }
    }
}
