package com.quatevex.bussystem.capture;

import android.hardware.Camera;

import com.quatevex.audio.AudioPromptManager;
import com.quatevex.bussystem.activity.HomeScanCallback;
import com.quatevex.model.FamilyDetails;
import com.quatevex.model.SignRecord;
import com.quatevex.takecard.CaptureCallback;
import com.quatevex.takecard.PhotoCapturer;
import com.quatevex.takecard.SavePicture;

import java.util.ArrayList;

/**
 * 刷卡拍照：卡号交给 PhotoCapturer 查找家庭，生成记录后把下一帧预览交给 SavePicture 存成照片
 */
public class PhotoTaker implements CaptureCallback {
	// 刷卡记录的类型
	private static final int CARD_TYPE = 0;

	private final HomeScanCallback callback;
	private final PhotoCapturer capturer;
	// 等待照片的记录，取到一帧后清空
	private SignRecord waiting;

	public PhotoTaker(HomeScanCallback callback) {
		this.callback = callback;
		capturer = new PhotoCapturer(this);
	}

	/**
	 * 扫码枪输入的卡号
	 */
	public void startCapture(String digits) {
		capturer.start();
		capturer.enqueue(digits, CARD_TYPE);
	}

	/**
	 * 蓝牙读卡器读到的卡号
	 */
	public void onMessage(String cardNo) {
		startCapture(cardNo);
	}

	/**
	 * Called on the capture worker thread. One match makes the record at once, several go to
	 * the picker, and an unknown card asks the server for its family.
	 */
	@Override
	public void onCaptured(String cardno, int type, ArrayList<FamilyDetails> list, long time) {
		if (list.size() == 1) {
			takeRecord(type, list.get(0), time);
		} else if (list.size() > 1) {
			callback.onRecords(type, list, time);
		} else {
			callback.onUnknownCard(cardno);
		}
	}

	/**
	 * 选择框中选中的孩子
	 */
	public void onUserSelected(int type, FamilyDetails details, long time) {
		takeRecord(type, details, time);
	}

	private void takeRecord(int type, FamilyDetails details, long time) {
		SignRecord record = capturer.createRecord(type, details, time);
		synchronized (this) {
			waiting = record;
		}
		callback.onCardRead(record);
		AudioPromptManager.getInstance().enqueuePrompt(details, true);
		callback.setupPreview();
	}

	/**
	 * Hands the first frame after a record to SavePicture: the NV21 bytes, the frame length of
	 * the preview size (width * height * 3 / 2) and the preview width as row stride, to be written
	 * to the record's picture path. The preview callback is then removed until the next record.
	 */
	public synchronized void onPreviewFrame(int mode, byte[] nv21, Camera camera, int cameraId) {
		if (waiting == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		SavePicture.getInstance().addPicData(nv21, size.width * size.height * 3 / 2, size.width, waiting.getPicpath());
		waiting = null;
		camera.setPreviewCallback(null);
	}

	public void stop() {
		capturer.stop();
	}
}
