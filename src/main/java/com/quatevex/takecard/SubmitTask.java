package com.quatevex.takecard;

import com.quatevex.db.DatabaseHelper;

class SubmitTask implements Runnable {

    final PictureUploader uploader;
    private String path;
    private String busNo;
    private int code;

    /**
     * busNo receives the key argument k, and code receives the retry value.
     */
    public SubmitTask(PictureUploader u, String k, int c, String p) {
        this.uploader = u;
        this.path = p;
        this.busNo = k;
        this.code = c;
    }

    /**
     * Stores the entry, then wakes the record upload thread. It also starts picture upload, which
     * only runs if idle and allowed.
     */
    @Override
    public void run() {
        DatabaseHelper.getInstance().getSignRecordDao().updatePicture(busNo, code, path);
        RecordUploadManager.getInstance().refresh();
        PictureUploadManager.getInstance().start();
    }
}
