package com.quatevex.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.quatevex.model.FamilyDetails;
import com.quatevex.util.AppConfig;
import com.quatevex.util.BusApplication;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 语音提示管理：孩子的名字语音在同步家庭时合成到缓存目录，刷卡时先播提示音再播名字，逐条播放
 */
public class AudioPromptManager implements TextToSpeech.OnInitListener {
	private static AudioPromptManager instance = null;
	// 默认提示音
	private static final String DEFAULT_KEY = "default";

	private final File dir;
	PromptCache cache;
	MediaPlayer mediaPlayer;
	private TextToSpeech tts;
	private boolean ttsReady = false;
	// 语音引擎就绪前要合成的提示，按 key 去重
	private final LinkedHashMap<String, PromptItem> pending = new LinkedHashMap<String, PromptItem>();
	private final LinkedList<AudioPlayTask> queue = new LinkedList<AudioPlayTask>();
	private AudioPlayTask current;
	// Playback runs on the main looper, where the player's callbacks arrive too.
	private final Handler handler = new Handler(Looper.getMainLooper());

	private AudioPromptManager() {
		dir = new File(new File(AppConfig.imageDir).getParentFile(), "Audio");
		dir.mkdirs();
		cache = new PromptCache();
		mediaPlayer = new MediaPlayer();
		tts = new TextToSpeech(BusApplication.getInstance(), this);
	}

	public static synchronized AudioPromptManager getInstance() {
		if (instance == null) {
			instance = new AudioPromptManager();
		}
		return instance;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
			synchronized (pending) {
				ttsReady = true;
				for (PromptItem item : pending.values()) {
					synthesize(item);
				}
				pending.clear();
			}
		}
	}

	/**
	 * 主界面启动时准备默认提示音
	 */
	public void loadDefaultPrompts() {
		enqueuePrompt(new PromptItem(this, 0, DEFAULT_KEY, "刷卡成功"), false);
	}

	/**
	 * Records the child's cache entry and prepares the clip of "<childname>小朋友"; a changed
	 * name makes a new clip. With play the prompt and then the name are queued for playing.
	 */
	public void enqueuePrompt(FamilyDetails details, boolean play) {
		String text = details.getChildname() + "小朋友";
		PromptItem item = new PromptItem(this, 1, details.getChildid() + "-B", text);
		File entry = new File(dir, details.getChildid() + ".txt");
		String[] parts = cache.decode(entry.getPath()).split(PromptCache.SEPARATOR);
		if (parts.length != 2 || !text.equals(parts[1])) {
			clipFile(item.key).delete();
			cache.encode(entry.getPath(), clipFile(item.key).getPath(), text);
		}
		enqueuePrompt(item, false);
		if (play) {
			AudioPlayTask task = new AudioPlayTask(this, clipFile(DEFAULT_KEY).getPath(),
					entry.getPath(), String.valueOf(item.type), details);
			synchronized (queue) {
				queue.add(task);
				if (current == null) {
					playNext();
				}
			}
		}
	}

	/**
	 * Makes the item's clip when it is missing. With play the text is also spoken now, which is
	 * dropped while the engine is not ready.
	 */
	public void enqueuePrompt(PromptItem item, boolean play) {
		synchronized (pending) {
			if (!ttsReady) {
				if (!clipFile(item.key).exists()) {
					pending.put(item.key, item);
				}
				return;
			}
		}
		if (play) {
			tts.speak(item.text, TextToSpeech.QUEUE_ADD, null);
		}
		synthesize(item);
	}

	private void synthesize(PromptItem item) {
		File clip = clipFile(item.key);
		if (!clip.exists()) {
			// The HashMap forms, since the app runs from API 18 and the Bundle forms need 21.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, item.key);
			tts.synthesizeToFile(item.text, params, clip.getPath());
		}
	}

	private File clipFile(String key) {
		return new File(dir, key + ".wav");
	}

	/**
	 * 播放队列中的下一条，队列空时停止
	 */
	void playNext() {
		synchronized (queue) {
			current = queue.pollFirst();
			if (current != null) {
				handler.post(current);
			}
		}
	}
}
