/*
 * Keeps recordings stored as <voiceId>.wav under the configured directory and deletes expired ones
 * on init. uploadVoice sends one recording per call on a fresh background thread and posts the
 * outcome to the main looper. play walks playQueue through a single MediaPlayer: each completion
 * or error advances to the next URL, and an empty queue releases the player. initWithConfig must
 * run before uploadVoice or play, since both read config.
 */
package com.bytedance.ttgame.module.voice;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;
import com.bytedance.ttgame.module.voice.api.IUploadVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import g.optional.voice.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/** Uploads the engine's recordings and plays voice URLs back on one MediaPlayer. */
public class VoiceMessageService {

    /**
     * Code for local failures: an IOException during upload, or a URL that MediaPlayer cannot
     * take. HTTP failures report their status code instead.
     */
    public static final int ERROR_IO = -1;

    /**
     * Upload outcomes are posted here so listeners run on the main thread rather than the upload
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * URLs still to play. playNext takes from the head, and stop empties it.
     */
    private final Queue<String> playQueue = new ArrayDeque<>();
    private VoiceMessageConfig config;
    /**
     * Non-null only between play and the next stop, and reused for every URL through reset.
     */
    private MediaPlayer player;

    public void initWithConfig(Context context, VoiceMessageConfig config) {
        this.config = config;
        File[] recordings = new File(config.getVoiceStorePath()).listFiles();
        // Cutoff is now minus the expiry; with a one-day expiry, files last modified more than 24
        // hours ago are deleted.
        long oldest = System.currentTimeMillis() - config.getExpireTimeMillis();
        // Nothing is deleted when the expiry is zero or negative, or when listFiles returns null
        // because the directory cannot be listed. A delete that fails is ignored.
        for (int i = 0; recordings != null && config.getExpireTimeMillis() > 0 && i < recordings.length; i++) {
            if (recordings[i].lastModified() < oldest) {
                recordings[i].delete();
            }
        }
    }

    /** POSTs the recording to the game server, which answers its URL. */
    public void uploadVoice(String voiceId, IUploadVoiceListener listener) {
        // The path is resolved on the caller's thread; store directory /data/voice and id rec_1
        // give /data/voice/rec_1.wav, since getFilePath adds the separator.
        File file = new File(PathUtils.getFilePath(config.getVoiceStorePath()) + voiceId + ".wav");
        // Each call gets its own new thread, so the caller is not blocked by file or network I/O.
        new Thread(() -> {
            try {
                // A missing or unreadable file ends here as an IOException and is reported with
                // ERROR_IO.
                byte[] recording = Files.readAllBytes(file.toPath());
                HttpURLConnection connection = (HttpURLConnection) new URL(ChannelConstants.GSDK_SERVER_URL
                        .replaceAll("/+$", "") + "/voice/upload?voice_id=" + URLEncoder.encode(voiceId, "UTF-8"))
                        .openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Closing the stream completes the request body before the status is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(recording);
                }
                int code = connection.getResponseCode();
                // Any 2xx passes, since 204/100 is 2. A 302 or a 500 gives 3 or 5 and is reported
                // with its status as the error code.
                if (code / 100 != 2) {
                    onUploadError(listener, code, "Upload failed: " + connection.getResponseMessage());
                    return;
                }
                // The whole response body, trimmed of surrounding whitespace such as a trailing
                // newline, is taken as the recording's URL.
                String url = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
                mainHandler.post(() -> listener.onUploadSuccess(url));
            } catch (IOException e) {
                // Connection failures land here too; e.toString keeps the exception class in the
                // message.
                onUploadError(listener, ERROR_IO, e.toString());
            }
        }).start();
    }

    /**
     * Posting keeps error callbacks on the main thread, like success ones.
     */
    private void onUploadError(IUploadVoiceListener listener, int errCode, String errMsg) {
        mainHandler.post(() -> listener.onError(errCode, errMsg));
    }

    /**
     * Stops any current playback and drops its queue first, then plays the new list on a fresh
     * player from its first URL. An empty list makes playNext release that player at once, with no
     * callbacks.
     */
    public void play(List<String> urls) {
        stop();
        // ArrayDeque rejects null elements, so a null URL in the list throws NullPointerException
        // here, before any playback starts.
        playQueue.addAll(urls);
        player = new MediaPlayer();
        playNext();
    }

    /**
     * Takes the next URL and prepares it asynchronously. The completion and error paths both call
     * back here, so the list advances one URL at a time until poll returns null and stop releases
     * the player.
     */
    private void playNext() {
        String url = playQueue.poll();
        if (url == null) {
            stop();
            return;
        }
        // Read for each URL, so the listener must be set in the config before play.
        IPlayVoiceListener listener = config.getPlayVoiceListener();
        // Returns the reused player to the idle state, which setDataSource requires after a
        // previous URL.
        player.reset();
        // Earpiece mode plays as voice-communication audio; any other value plays as media.
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(config.getPlayMode()
                == VoiceMessageConfig.PLAY_MODE_EARPIECE ? AudioAttributes.USAGE_VOICE_COMMUNICATION
                : AudioAttributes.USAGE_MEDIA).build());
        // Playback begins only once preparation finishes, and onPlayStart follows start.
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (listener != null) {
                listener.onPlayStart(url);
            }
        });
        // After onPlayEnd, the same player goes on to the next URL.
        player.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onPlayEnd(url);
            }
            playNext();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            onPlayError(url, what, "MediaPlayer error " + what + "/" + extra);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener, and onPlayError is the only way onward.
            return true;
        });
        // setDataSource can throw IOException or a runtime exception for a bad URL or state.
        // Either is reported with ERROR_IO and playback moves on.
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onPlayError(url, ERROR_IO, e.toString());
        }
    }

    /**
     * Reports the failure and then continues, so one bad URL does not end the list; if every URL
     * fails, each one gets its own onPlayError.
     */
    private void onPlayError(String url, int errCode, String errMsg) {
        if (config.getPlayVoiceListener() != null) {
            config.getPlayVoiceListener().onPlayError(url, errCode, errMsg);
        }
        playNext();
    }

    /**
     * Also called by play and at the end of the list. With no player, it only clears the queue.
     */
    public void stop() {
        playQueue.clear();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
