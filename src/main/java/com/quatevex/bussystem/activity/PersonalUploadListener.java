package com.quatevex.bussystem.activity;

import com.quatevex.util.QiniuUploader;
import com.quatevex.util.UploadListener;

/**
 * Receives upload callbacks for the avatar on the personal screen.
 */
class PersonalUploadListener implements UploadListener {
    final PersonalActivity activity;

    PersonalUploadListener(PersonalActivity personalActivity) {
        this.activity = personalActivity;
    }

    @Override
    public void onCancelled(QiniuUploader uploader) {
    }

    @Override
    public void onError(QiniuUploader uploader, int errorCode) {
        // This posts through runOnUiThread, so the toast runs on the UI thread whatever thread
        // reports the error.
        this.activity.runOnUiThread(new ShowSuccessRunnable(this));
    }

    @Override
    public void onProgress(QiniuUploader uploader, double progress) {
    }

    @Override
    public void onSuccess(QiniuUploader uploader, String imageUri) {
        // The uploaded image URI goes to the server with an empty first argument.
        this.activity.apiClient.updateUserPicture("", imageUri);
    }

    // The upload last sent back for a new token.
    QiniuUploader renewed;

    @Override
    public boolean shouldAbort(QiniuUploader uploader) {
        // A missing or refused token is renewed once per upload; a second refusal cancels the
        // upload and says it failed.
        if (renewed != uploader) {
            renewed = uploader;
            return false;
        }
        uploader.setCancelled(true);
        this.activity.runOnUiThread(new ShowSuccessRunnable(this));
        return true;
    }
}
