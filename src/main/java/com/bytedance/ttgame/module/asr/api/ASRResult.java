/*
 * Immutable value passed to finalResultSuccess and finalResultFailed, which also carries the
 * engine's raw result JSON.
 */
package com.bytedance.ttgame.module.asr.api;

/** The text, the uploaded recording's URL and its duration in ms. */
public class ASRResult {

    private final String text;
    /**
     * The tests expect null here when the upload failed.
     */
    private final String url;
    private final long voiceTime;
    /**
     * The tests read reqid and voiceTime from this JSON.
     */
    private final String resultJson;

    public ASRResult(String text, String url, long voiceTime, String resultJson) {
        this.text = text;
        this.url = url;
        this.voiceTime = voiceTime;
        this.resultJson = resultJson;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public long getVoiceTime() {
        return voiceTime;
    }

    public String getResultJson() {
        return resultJson;
    }
}
