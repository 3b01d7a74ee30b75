package zztmpcheck;

import android.hardware.Camera;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.quatevex.audio.AudioPromptManager;
import com.quatevex.bussystem.activity.HomeScanCallback;
import com.quatevex.bussystem.capture.PhotoTaker;
import com.quatevex.model.FamilyDetails;
import com.quatevex.model.SignRecord;
import com.quatevex.takecard.SavePicture;
import com.quatevex.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TmpCaptureAudioCheckTest {
	@Test
	public void check() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		FamilyDetails d = new FamilyDetails();
		d.setChildid("c42"); d.setChildname("小明"); d.setCardno("123"); d.setFamilyid("f1"); d.setSchoolid("s1");
		AudioPromptManager m = AudioPromptManager.getInstance();
		ShadowTextToSpeech st = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		m.loadDefaultPrompts();
		m.enqueuePrompt(d, false);
		st.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		System.out.println("synth last: " + st.getLastSynthesizeToFileText() + " -> " + st.getLastSynthesizeToFile());
		File dir = new File(new File(AppConfig.imageDir).getParentFile(), "Audio");
		System.out.println("entry: " + new String(java.nio.file.Files.readAllBytes(new File(dir, "c42.txt").toPath()), "UTF-8"));
		new File(dir, "c42-B.wav").delete();
		m.enqueuePrompt(d, true);
		System.out.println("clip exists after prepare: " + new File(dir, "c42-B.wav").exists());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("spoken: " + st.getSpokenTextList());

		final ArrayList<String> calls = new ArrayList<String>();
		final Camera cam = Camera.open(0);
		SavePicture.getInstance().setOnSavePictureListener(p -> calls.add("saved " + p));
		SavePicture.getInstance().startWritePicTask();
		PhotoTaker t = new PhotoTaker(new HomeScanCallback() {
			public void onRecords(int s, ArrayList<FamilyDetails> u, long n) { calls.add("records " + u.size()); }
			public void onCardRead(SignRecord r) { calls.add("read " + r.getPicpath() + " busid=" + r.getBusid() + " type=" + r.getType()); }
			public void onBusSelected(String b) { calls.add("unknown " + b); }
			public boolean setupPreview() { calls.add("setup"); return true; }
		});
		t.onUserSelected(0, d, System.currentTimeMillis());
		Camera.Parameters p = cam.getParameters();
		p.setPreviewSize(320, 240); cam.setParameters(p);
		byte[] nv21 = new byte[320 * 240 * 3 / 2];
		t.onPreviewFrame(0, nv21, cam, 0);
		t.onPreviewFrame(0, nv21, cam, 0);
		Thread.sleep(1500);
		System.out.println("calls: " + calls);
		for (String c : calls) if (c.startsWith("saved ")) { android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeFile(c.substring(6)); System.out.println("decoded " + (b == null ? null : b.getWidth() + "x" + b.getHeight()) + " size " + new File(c.substring(6)).length()); }
		t.startCapture("999");
		Thread.sleep(1500);
		System.out.println("calls: " + calls);
		t.stop();
		SavePicture.getInstance().stopWritePicTask();
	}
}
