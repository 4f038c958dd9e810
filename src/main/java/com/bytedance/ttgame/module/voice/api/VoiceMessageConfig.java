/*
 * Settings for voice storage, recording expiry and playback, built through the nested Builder and
 * read by VoiceMessageService.
 */
package com.bytedance.ttgame.module.voice.api;

import java.util.concurrent.TimeUnit;

public class VoiceMessageConfig {

    public static final int PLAY_MODE_SPEAKER = 0;
    /**
     * The only mode that changes playback: it is played as voice-communication audio instead of
     * media.
     */
    public static final int PLAY_MODE_EARPIECE = 1;

    private String voiceStorePath = "";
    /**
     * 0 unless set, which turns off deletion of expired recordings in initWithConfig.
     */
    private long expireTimeMillis;
    private int playMode = PLAY_MODE_SPEAKER;
    private IPlayVoiceListener playVoiceListener;

    public String getVoiceStorePath() {
        return voiceStorePath;
    }

    public long getExpireTimeMillis() {
        return expireTimeMillis;
    }

    public int getPlayMode() {
        return playMode;
    }

    public IPlayVoiceListener getPlayVoiceListener() {
        return playVoiceListener;
    }

    public static class Builder {

        private final VoiceMessageConfig config = new VoiceMessageConfig();

        public Builder setVoiceStorePath(String voiceStorePath) {
            config.voiceStorePath = voiceStorePath;
            return this;
        }

        /**
         * For example, setExpireTime(7, TimeUnit.DAYS) stores 604800000. TimeUnit.toMillis
         * saturates at Long.MAX_VALUE instead of overflowing.
         */
        public Builder setExpireTime(long expireTime, TimeUnit unit) {
            config.expireTimeMillis = unit.toMillis(expireTime);
            return this;
        }

        /**
         * Any int is accepted; only PLAY_MODE_EARPIECE is treated differently.
         */
        public Builder setPlayMode(int playMode) {
            config.playMode = playMode;
            return this;
        }

        public Builder setPlayVoiceListener(IPlayVoiceListener playVoiceListener) {
            config.playVoiceListener = playVoiceListener;
            return this;
        }

        /**
         * Like ASRInitConfig's builder, this hands out its own instance, so later setter calls
         * still change it.
         */
        public VoiceMessageConfig build() {
            return config;
        }
    }
}
