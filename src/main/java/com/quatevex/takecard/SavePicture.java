/*
 * Singleton wrapper over a native JPEG writer. addPicData hands raw image data to native saveFile,
 * and a PicWriteThread collects finished file paths from writePicFile and passes them to the two
 * listeners. startWritePicTask must run before pictures are added, since it calls init and creates
 * the semaphore that wakes the writer. stopWritePicTask releases native resources and clears the
 * singleton, so later getInstance calls return a new object with no listeners.
 */
package com.quatevex.takecard;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Semaphore;

/**
 * 处理拍照的照片存储
 */
public class SavePicture {
    private static SavePicture instance = null;
    private PicWriteThread writerThread;
    boolean running = false;

    static {
        try {
            File file = new File("/proc/cpuinfo");
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[10 * 1024];
            int count = inputStream.read(buffer);
            String str = new String(buffer, 0, count); // *byte[] to string
            inputStream.close();

            String features = str.substring(str.indexOf("Features"));
            features = features.substring(0,features.indexOf("\n"));
            System.out.println(features);

            if(features.contains("neon")){
                System.loadLibrary("JpegSaveTurbo");
            }else{
                System.loadLibrary("JpegSave");
            }
        }catch (Exception e){
            System.loadLibrary("JpegSave");
        }
    }

    private SavePicture() {
    }

    public synchronized static SavePicture getInstance() {
        if (instance == null)
            instance = new SavePicture();
        return instance;
    }

    public native void init();

    public native void release();

    public native int saveFile(byte[] data, int len, int pixelStride,String imagePath);

    public native String writePicFile();

    PictureSavedListener pictureListener;

    /**
     * 照片写入回调函数，目前不做处理
     */
    public void onNativeCallback(String path, int result) {
    }

    public void addPicData(byte[] data, int len, int pixelStride,String imagePath) {
        saveFile(data, len, pixelStride,imagePath);
        // The semaphore is null before startWritePicTask, in which case the writer is not woken.
        if (semaphore != null) {
            // Drain then release keeps at most one permit, so many frames wake the writer once;
            // the writer keeps calling writePicFile until it returns empty.
            semaphore.drainPermits();
            semaphore.release();
        }
    }

    public void setOnSavePictureListener(PictureSavedListener listener) {
        pictureListener = listener;
    }

    Semaphore semaphore;
    // 信号量,有新图片数据或停止时释放,用来唤醒写入线程
    PictureSureListener sureListener;

    public void setOnSavePictureSureListener(PictureSureListener listener) {
        sureListener = listener;
    }

    public void startWritePicTask() {
        init();
        semaphore = new Semaphore(0);
        running = true;
        if (writerThread == null) {
            writerThread = new PicWriteThread(this);
            writerThread.start();
        }
    }

    public void stopWritePicTask() {
        // running is cleared before the release, so the woken writer sees it and leaves its loop.
        running = false;
        if (semaphore != null) {
            semaphore.release();
        }
        release();
        if (writerThread != null) {
            writerThread.interrupt();
            writerThread = null;
        }
        instance = null;
    }
}
