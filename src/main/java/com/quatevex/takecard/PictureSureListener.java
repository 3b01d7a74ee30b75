/*
 * Also receives each written picture path; PictureUploader registers for it.
 */
package com.quatevex.takecard;

public interface PictureSureListener {
    void onPictureSure(String path);
}
