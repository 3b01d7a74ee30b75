/*
 * When a clip ends on the task's MediaPlayer, plays a follow-up clip for promptType "1", or falls
 * back to a spoken prompt. The task's filePath is decoded through the player's cache and split on
 * PromptCache.SEPARATOR. The first of exactly two parts names the next audio file. If that file is
 * missing or fails to load, a PromptItem built from a FamilyDetails source is queued with
 * AudioPromptManager.
 */
package com.quatevex.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.quatevex.model.FamilyDetails;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class PlayCompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioPlayTask host;

    PlayCompletionListener(AudioPlayTask task) {
        this.host = task;
    }

    /**
     * Plays a follow-up clip when the current one ends. Only promptType "1" is handled, and any
     * exception is caught and printed.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // Set when the follow-up file is absent or cannot be prepared, and then selects the
            // spoken fallback.
            boolean needtts = false;
            if (TextUtils.isEmpty(host.filePath))
                return;
            if ("1".equals(host.promptType)) {
                String[] arrPaths = host.player.cache.decode(host.filePath).split(PromptCache.SEPARATOR);
                String filePath = "";
                // Any split result other than two parts leaves filePath empty, so the File check
                // below fails and the spoken prompt is used.
                if (arrPaths.length == 2) {
                    filePath = arrPaths[0];
                }
                File file = new File(filePath);
                FileInputStream fileInputStream = null;
                if (file.exists()) {
                    fileInputStream = new FileInputStream(filePath);
                } else {
                    needtts = true;
                }
                if (!needtts) {
                    try {
                        // Reuses the same MediaPlayer, which the caller has reset. An IOException
                        // from these calls switches to the spoken prompt; the file is closed
                        // either way.
                        host.player.mediaPlayer.setDataSource(fileInputStream.getFD());
                        host.player.mediaPlayer.prepare();
                        host.player.mediaPlayer.start();
                    } catch (IOException e) {
                        needtts = true;
                    } finally {
                        fileInputStream.close();
                    }
                }
                if (needtts) {
                    AudioPromptManager audioPromptManager = AudioPromptManager.getInstance();
                    // Only a FamilyDetails source produces a spoken prompt; with any other source
                    // the fallback ends silently.
                    if (host.source instanceof FamilyDetails) {
                        FamilyDetails details = (FamilyDetails) host.source;
                        String text = details.getChildname() + "小朋友";
                        // The key is the child id with "-B" appended, so child id 42 gives "42-B".
                        // The text is the child's name followed by a fixed suffix.
                        audioPromptManager.enqueuePrompt(new PromptItem(audioPromptManager, 1, details.getChildid() + "-B", text), true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
