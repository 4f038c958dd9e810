/*
 * Per-URL playback events; after onPlayEnd or onPlayError, the next queued URL plays.
 */
package com.bytedance.ttgame.module.voice.api;

public interface IPlayVoiceListener {

    void onPlayStart(String url);

    void onPlayEnd(String url);

    void onPlayError(String url, int errCode, String errMsg);
}
