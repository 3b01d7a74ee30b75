package com.quatevex.audio;

import android.media.MediaPlayer;

/**
 * 刷卡时的一次播放：先播提示音，播完由 PlayCompletionListener 接着播孩子的名字
 */
class AudioPlayTask implements Runnable, MediaPlayer.OnCompletionListener {
	final AudioPromptManager player;
	// 孩子的缓存项文件
	String filePath;
	String promptType;
	Object source;
	private final String clipPath;
	private boolean followed = false;

	AudioPlayTask(AudioPromptManager player, String clipPath, String filePath, String promptType, Object source) {
		this.player = player;
		this.clipPath = clipPath;
		this.filePath = filePath;
		this.promptType = promptType;
		this.source = source;
	}

	@Override
	public void run() {
		MediaPlayer mp = player.mediaPlayer;
		try {
			mp.reset();
			mp.setOnCompletionListener(this);
			mp.setDataSource(clipPath);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			// Without the prompt clip the name follows at once.
			onCompletion(mp);
		}
	}

	/**
	 * The first completion plays the follow-up, the second one (or a follow-up that did not
	 * start) moves on to the next task.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!followed) {
			followed = true;
			mp.reset();
			new PlayCompletionListener(this).onCompletion(mp);
			if (mp.isPlaying()) {
				return;
			}
		}
		player.playNext();
	}
}
