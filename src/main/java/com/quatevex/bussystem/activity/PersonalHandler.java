/*
 * Handler for the personal screen that starts the avatar upload on message 5001. It shows the
 * progress dialog, builds a QiniuUploader wired to the activity's uploadListener, and uploads the
 * avatarBitmap bytes.
 */
package com.quatevex.bussystem.activity;

import android.os.Handler;
import android.os.Message;

import com.quatevex.util.HexUtil;
import com.quatevex.util.QiniuUploader;

class PersonalHandler extends Handler {
    final PersonalActivity activity;

    PersonalHandler(PersonalActivity personalActivity) {
        activity = personalActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 5001: {
                // Pending 5001 messages are removed from activity.uiHandler first, so repeated
                // posts collapse into this one upload.
                activity.uiHandler.removeMessages(5001);
                try {
                    activity.progressHelper.show(activity);
                    QiniuUploader uploader = new QiniuUploader(false);
                    // The listener is set before uploadBytes so that callbacks such as onSuccess,
                    // which calls updateUserPicture, and onError, which shows the failure toast,
                    // reach the activity.
                    uploader.setListener(activity.uploadListener);
                    uploader.uploadBytes(HexUtil.bitmapToBytes(activity.avatarBitmap));
                } catch (Exception ignore) {
                }
            }
            break;
            default:
        }
    }
}
