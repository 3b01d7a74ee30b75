/*
 * 照片写入：SavePicture 的 native 方法
 * saveFile 把一帧 NV21 预览数据连同保存路径放入队列，writePicFile 把最早的一帧写成 JPEG。
 * len 是帧的字节数，pixelStride 是一行的像素数（预览宽度），高度由 len * 2 / (3 * 宽度) 得出。
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <setjmp.h>
#include <jpeglib.h>

#define JPEG_QUALITY 85

typedef struct PicFrame {
	unsigned char *data;
	int width;
	int height;
	char *path;
	struct PicFrame *next;
} PicFrame;

static pthread_mutex_t queueLock = PTHREAD_MUTEX_INITIALIZER;
static PicFrame *queueHead = NULL;
static PicFrame *queueTail = NULL;

/* libjpeg's own error exit ends the process; this one returns to writeJpeg instead. */
typedef struct {
	struct jpeg_error_mgr pub;
	jmp_buf jump;
} JpegError;

static void onJpegError(j_common_ptr cinfo) {
	longjmp(((JpegError *) cinfo->err)->jump, 1);
}

static void freeFrame(PicFrame *frame) {
	free(frame->data);
	free(frame->path);
	free(frame);
}

/* NV21: the Y plane, then rows of interleaved V and U for each 2x2 block. */
static int writeJpeg(PicFrame *frame) {
	int width = frame->width;
	unsigned char *row = malloc(width * 3);
	if (row == NULL) {
		return -1;
	}
	FILE *file = fopen(frame->path, "wb");
	if (file == NULL) {
		free(row);
		return -1;
	}
	struct jpeg_compress_struct cinfo;
	JpegError jerr;
	cinfo.err = jpeg_std_error(&jerr.pub);
	jerr.pub.error_exit = onJpegError;
	if (setjmp(jerr.jump)) {
		jpeg_destroy_compress(&cinfo);
		fclose(file);
		free(row);
		return -1;
	}
	jpeg_create_compress(&cinfo);
	jpeg_stdio_dest(&cinfo, file);
	cinfo.image_width = width;
	cinfo.image_height = frame->height;
	cinfo.input_components = 3;
	cinfo.in_color_space = JCS_YCbCr;
	jpeg_set_defaults(&cinfo);
	jpeg_set_quality(&cinfo, JPEG_QUALITY, TRUE);
	jpeg_start_compress(&cinfo, TRUE);

	unsigned char *yPlane = frame->data;
	unsigned char *vuPlane = frame->data + width * frame->height;
	while (cinfo.next_scanline < cinfo.image_height) {
		int y = cinfo.next_scanline;
		unsigned char *yRow = yPlane + y * width;
		unsigned char *vuRow = vuPlane + (y / 2) * width;
		for (int x = 0; x < width; x++) {
			int c = x & ~1;
			row[x * 3] = yRow[x];
			row[x * 3 + 1] = vuRow[c + 1 < width ? c + 1 : c];
			row[x * 3 + 2] = vuRow[c];
		}
		JSAMPROW rows[1] = { row };
		jpeg_write_scanlines(&cinfo, rows, 1);
	}
	jpeg_finish_compress(&cinfo);
	jpeg_destroy_compress(&cinfo);
	free(row);
	return fclose(file) == 0 ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_quatevex_takecard_SavePicture_init(JNIEnv *env, jobject thiz) {
}

/* Drops the frames not yet written. */
JNIEXPORT void JNICALL Java_com_quatevex_takecard_SavePicture_release(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&queueLock);
	while (queueHead != NULL) {
		PicFrame *frame = queueHead;
		queueHead = frame->next;
		freeFrame(frame);
	}
	queueTail = NULL;
	pthread_mutex_unlock(&queueLock);
}

/* Copies the frame and queues it; 0 when queued, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_quatevex_takecard_SavePicture_saveFile(JNIEnv *env, jobject thiz,
		jbyteArray data, jint len, jint pixelStride, jstring imagePath) {
	if (data == NULL || imagePath == NULL || pixelStride <= 0) {
		return -1;
	}
	jsize size = (*env)->GetArrayLength(env, data);
	if (len > size) {
		len = size;
	}
	int height = (int) (((long long) len * 2) / (3LL * pixelStride));
	if (height <= 0) {
		return -1;
	}
	PicFrame *frame = calloc(1, sizeof(PicFrame));
	if (frame == NULL) {
		return -1;
	}
	frame->width = pixelStride;
	frame->height = height;
	int frameSize = pixelStride * height + pixelStride * ((height + 1) / 2);
	frame->data = malloc(frameSize);
	const char *path = (*env)->GetStringUTFChars(env, imagePath, NULL);
	frame->path = path != NULL ? strdup(path) : NULL;
	if (path != NULL) {
		(*env)->ReleaseStringUTFChars(env, imagePath, path);
	}
	if (frame->data == NULL || frame->path == NULL) {
		freeFrame(frame);
		return -1;
	}
	memset(frame->data, 128, frameSize);
	(*env)->GetByteArrayRegion(env, data, 0, len < frameSize ? len : frameSize, (jbyte *) frame->data);

	pthread_mutex_lock(&queueLock);
	if (queueTail == NULL) {
		queueHead = frame;
	} else {
		queueTail->next = frame;
	}
	queueTail = frame;
	pthread_mutex_unlock(&queueLock);
	return 0;
}

/*
 * Writes the oldest queued frame and returns its path, or "" when the queue is empty. A frame
 * that cannot be written is dropped and the next one is tried. Each result also goes to
 * SavePicture.onNativeCallback.
 */
JNIEXPORT jstring JNICALL Java_com_quatevex_takecard_SavePicture_writePicFile(JNIEnv *env, jobject thiz) {
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID callback = (*env)->GetMethodID(env, cls, "onNativeCallback", "(Ljava/lang/String;I)V");
	for (;;) {
		pthread_mutex_lock(&queueLock);
		PicFrame *frame = queueHead;
		if (frame != NULL) {
			queueHead = frame->next;
			if (queueHead == NULL) {
				queueTail = NULL;
			}
		}
		pthread_mutex_unlock(&queueLock);
		if (frame == NULL) {
			return (*env)->NewStringUTF(env, "");
		}

		int result = writeJpeg(frame);
		jstring path = (*env)->NewStringUTF(env, frame->path);
		freeFrame(frame);
		if (callback != NULL) {
			(*env)->CallVoidMethod(env, thiz, callback, path, result);
		}
		if (result == 0) {
			return path;
		}
		(*env)->DeleteLocalRef(env, path);
	}
}
