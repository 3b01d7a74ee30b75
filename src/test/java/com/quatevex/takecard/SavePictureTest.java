/*
 * Hands a solid red NV21 frame to the SavePicture singleton's writer task. It then checks that the
 * listener is told the path of a JPEG with the frame's size and a red centre.
 */
package com.quatevex.takecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quatevex.bussystem.AppTestSupport;

import java.awt.Color;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavePictureTest {

	@Test
	public void aQueuedNv21FrameIsWrittenAsAJpeg() throws Exception {
		int width = 64, height = 48;
		// NV21: a Y plane, then V,U pairs; this frame is red
		byte[] frame = new byte[width * height * 3 / 2];
		for (int i = 0; i < frame.length; i++) {
			// Y is 76 over the first 64*48 = 3072 bytes. In the 1536 chroma bytes that follow,
			// even indices are V = 255 and odd ones are U = 85, which BT.601 turns into about RGB
			// (254, 0, 0).
			frame[i] = (byte) (i < width * height ? 76 : (i % 2 == 0 ? 255 : 85));
		}
		File jpeg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "frame.jpg");
		List<String> saved = new CopyOnWriteArrayList<String>();
		SavePicture saver = SavePicture.getInstance();
		saver.setOnSavePictureListener(saved::add);
		saver.startWritePicTask();
		saver.addPicData(frame, frame.length, width, jpeg.getPath());
		assertTrue(AppTestSupport.waitFor(() -> saved.contains(jpeg.getPath()), 10000));
		saver.stopWritePicTask();

		Bitmap bitmap = BitmapFactory.decodeFile(jpeg.getPath());
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
		Color pixel = new Color(ImageIO.read(jpeg).getRGB(width / 2, height / 2));
		// JPEG is lossy, so the check leaves a margin around pure red.
		assertTrue(pixel.toString(), pixel.getRed() > 200 && pixel.getGreen() < 60 && pixel.getBlue() < 60);
	}
}
