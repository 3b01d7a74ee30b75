/*
 * Told the path of each picture file the writer thread has written.
 */
package com.quatevex.takecard;

public interface PictureSavedListener {
    void onPictureSaved(String path);
}
