package com.quatevex.takecard;

import com.quatevex.db.DatabaseHelper;
import com.quatevex.util.AppLogger;
import com.quatevex.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 清理无用或超量的图片文件及其数据库记录的线程
 */
public class CleanupThread extends Thread {

    final PictureUploader uploader;

    public CleanupThread(PictureUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        while (uploader.running) {
            try {
                if (DatabaseHelper.getInstance().getPictureDao() != null) {
                    // Triggered below 30 MB free or above 15000 from count(). Deletes the files
                    // listed by getOldest(), and passes every listed path to delete(), even when
                    // the file was already gone.
                    if (StorageUtil.getAvailableSdCardMb() < 30 || DatabaseHelper.getInstance().getPictureDao().count() > 15000) {
                        ArrayList<String> excess = DatabaseHelper.getInstance().getPictureDao().getOldest();
                        for (int i = 0; i < excess.size(); i++) {
                            File file = new File(excess.get(i));
                            if (file.exists()) {
                                file.delete();
                                AppLogger.debug("managerpic", "sdcard size < 30M or count > 15000 delete:" + file.getPath());
                            }
                        }
                        if (excess.size() > 0) {
                            DatabaseHelper.getInstance().getPictureDao().delete(excess);
                        }

                    }
                    // Files whose paths getUploaded() returns are deleted on every pass.
                    ArrayList<String> records = DatabaseHelper.getInstance().getPictureDao().getUploaded();
                    for (int i = 0; i < records.size(); i++) {
                        File file = new File(records.get(i));
                        if (file.exists()) {
                            file.delete();
                            AppLogger.debug("managerpic", "delete unuse:" + file.getPath());
                        }
                    }
                    if (records.size() > 0) {
                        DatabaseHelper.getInstance().getPictureDao().delete(records);
                        // Skips the wait and loops at once while getUploaded() still returns
                        // entries, so a backlog clears in consecutive passes.
                        continue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Waits up to five minutes or until signal() releases a permit. An interruption
                // just rechecks running.
                uploader.signalPermits.tryAcquire(5, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
            }
        }
        // Thread.run does nothing here because no Runnable was given to the constructor.
        super.run();
    }
}
