package com.quatevex.takecard;

import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.SignRecord;

class UploadTask implements Runnable {

    final PictureUploader uploader;
    private SignRecord record;

    public UploadTask(PictureUploader u, SignRecord r) {
        this.uploader = u;
        this.record = r;
    }


    @Override
    public void run() {
        DatabaseHelper.getInstance().getPictureDao().a(record.getPicpath(), record.getSigntime(), record.getType());
        DatabaseHelper.getInstance().getSignRecordDao().insert(record);
        // Once c() exceeds 15000, wakes the cleanup thread without waiting for its timer.
        if (DatabaseHelper.getInstance().getPictureDao().c() > 15000) {
            uploader.signal();
        }
        uploader.uploadPermits.drainPermits();
        uploader.uploadPermits.release();
    }
}
