package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.quatevex.bussystem.AppTestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/**
 * The spoken prompt of a card read (its own class: the prompt manager keeps the first test's
 * speech engine for the whole JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class HomePromptJobTest {
	private static final String SUPPRESS = "robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression";
	private ActivityController<HomeActivity> controller;

	@After
	public void closeHome() {
		System.clearProperty(SUPPRESS);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void cardReadSpeaksPrompt() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// a clip the app opens by file descriptor is known to the player by the text it was made from
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				return "clip:" + new String(new FileInputStream(fd).readAllBytes(), StandardCharsets.UTF_8).trim();
			} catch (Exception e) {
				return "clip:?";
			}
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip:王小明小朋友"), new ShadowMediaPlayer.MediaInfo());
		controller = HomeCardJobsTest.launchHome();
		HomeActivity home = controller.get();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		// the synced families' names and the default prompt are made into clips once the engine is up
		File audio = shadowOf(tts).getLastSynthesizeToFile().getParentFile();
		Map<String, File> clips = new HashMap<String, File>();
		for (File clip : audio.listFiles((dir, name) -> name.endsWith(".wav"))) {
			clips.put(new String(Files.readAllBytes(clip.toPath()), StandardCharsets.UTF_8).trim(), clip);
		}
		for (String text : new String[] { "刷卡成功", "王小明小朋友", "李小红小朋友", "张一凡小朋友", "陈思远小朋友" }) {
			assertTrue(clips.keySet().toString(), clips.containsKey(text));
		}

		// a matched card plays the default prompt, then the child's clip
		HomeCardJobsTest.swipe(home, "1001000101");
		assertTrue(AppTestSupport.waitFor(() -> players.size() == 1 && players.get(0).isPlaying()
				&& DataSource.toDataSource("clip:王小明小朋友").equals(shadowOf(players.get(0)).getDataSource()), 10000));

		// without the child's clip the name is spoken
		clips.get("李小红小朋友").delete();
		System.setProperty(SUPPRESS, "true");
		HomeCardJobsTest.swipe(home, "1001000102");
		assertTrue(AppTestSupport.waitFor(() -> "李小红小朋友".equals(shadowOf(tts).getLastSpokenText()), 10000));
		assertEquals(2, home.cardList.size());
	}
}
