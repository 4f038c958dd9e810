/*
 * Holds one recognition's parsed result items and reqid, plus a voice time that is set afterwards.
 */
package com.bytedance.ttgame.module.asr.entity;

import java.util.List;

/** The engine's result JSON {"reqid":"…","result":[{"text":"…"}]}, and the duration. */
public class RecognitionResult {

    private String reqid;
    private List<Item> result;
    /**
     * Not read from the engine JSON; it is supplied separately through setVoiceTime.
     */
    private long voiceTime;

    public String getReqid() {
        return reqid;
    }

    /**
     * One utterance may yield several items, each with its own text.
     */
    public List<Item> getResult() {
        return result;
    }

    public void setVoiceTime(long voiceTime) {
        this.voiceTime = voiceTime;
    }

    public static class Item {

        private String text;

        public String getText() {
            return text;
        }
    }
}
