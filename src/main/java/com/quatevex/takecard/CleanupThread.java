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

    public CleanupThread(PictureUploader u) {
        this.uploader = u;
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
                        ArrayList<String> records2 = DatabaseHelper.getInstance().getPictureDao().getOldest();
                        for (int i = 0; i < records2.size(); i++) {
                            File delete1 = new File(records2.get(i));
                            if (delete1.exists()) {
                                delete1.delete();
                                AppLogger.debug("managerpic", "sdcard size < 30M or count > 15000 delete:" + delete1.getPath());
                            }
                        }
                        if (records2.size() > 0) {
                            DatabaseHelper.getInstance().getPictureDao().delete(records2);
                        }

                    }
                    // Files whose paths getUploaded() returns are deleted on every pass.
                    ArrayList<String> records = DatabaseHelper.getInstance().getPictureDao().getUploaded();
                    for (int i = 0; i < records.size(); i++) {
                        File delect = new File(records.get(i));
                        if (delect.exists()) {
                            delect.delete();
                            AppLogger.debug("managerpic", "delete unuse:" + delect.getPath());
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
