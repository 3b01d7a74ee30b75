package com.quatevex.takecard;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

class PicWriteThread extends Thread {
    final SavePicture picker;

    PicWriteThread(SavePicture photoController) {
        this.picker = photoController;
    }

    @Override
    public void run() {
        while (picker.running) {
            String path = picker.writePicFile();
            if (!TextUtils.isEmpty(path)) {
                if (picker.pictureListener != null)
                    picker.pictureListener.onPictureSaved(path);
                if (picker.sureListener != null)
                    picker.sureListener.onPictureSure(path);
            } else {
                // When writePicFile returns nothing, waits up to 10 seconds or until addPicData or
                // stopWritePicTask releases a permit.
                try {
                    picker.semaphore.tryAcquire(10, TimeUnit.SECONDS);
                } catch (Exception e) {

                }
            }
        }
    }
}
