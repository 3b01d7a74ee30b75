/*
 * Runs on PictureUploader's single-thread executor. It stores a picture's key and upload state
 * against the record with that picture path, then wakes the record uploader and starts a picture
 * upload pass.
 */
package com.quatevex.takecard;

import com.quatevex.db.DatabaseHelper;

class SubmitTask implements Runnable {

    final PictureUploader uploader;
    private String path;
    private String image;
    private int uploadState;

    /**
     * image receives the picture's key, and uploadState the value stored as its uploadpic.
     */
    public SubmitTask(PictureUploader uploader, String image, int uploadState, String path) {
        this.uploader = uploader;
        this.path = path;
        this.image = image;
        this.uploadState = uploadState;
    }

    @Override
    public void run() {
        DatabaseHelper.getInstance().getSignRecordDao().updatePicture(image, uploadState, path);
        RecordUploadManager.getInstance().refresh();
        PictureUploadManager.getInstance().start();
    }
}
