/*
 * Runs on PictureUploader's executor. It inserts a new record's picture row and sign record, and
 * wakes cleanup once the picture count passes 15000. It then releases uploadPermits, draining
 * first so the semaphore holds at most one permit.
 */
package com.quatevex.takecard;

import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.SignRecord;

class UploadTask implements Runnable {

    final PictureUploader uploader;
    private SignRecord record;

    public UploadTask(PictureUploader uploader, SignRecord record) {
        this.uploader = uploader;
        this.record = record;
    }


    @Override
    public void run() {
        DatabaseHelper.getInstance().getPictureDao().insert(record.getPicpath(), record.getSigntime(), record.getType());
        DatabaseHelper.getInstance().getSignRecordDao().insert(record);
        // Once count() exceeds 15000, wakes the cleanup thread without waiting for its timer.
        if (DatabaseHelper.getInstance().getPictureDao().count() > 15000) {
            uploader.signal();
        }
        uploader.uploadPermits.drainPermits();
        uploader.uploadPermits.release();
    }
}
