/*
 * Holds what the speech service's init needs: an activity, a listener for recognition callbacks, a
 * play mode and a playback listener, all filled through the nested Builder.
 */
package com.bytedance.ttgame.module.asr.api;

import android.app.Activity;

import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;

public class ASRInitConfig {

    private Activity activity;
    private ISpeechRecognitionListener initListener;
    /**
     * Stays 0 unless setPlayMode is called.
     */
    private int playMode;
    private IPlayVoiceListener playVoiceListener;

    public Activity getActivity() {
        return activity;
    }

    public ISpeechRecognitionListener getInitListener() {
        return initListener;
    }

    public int getPlayMode() {
        return playMode;
    }

    public IPlayVoiceListener getPlayVoiceListener() {
        return playVoiceListener;
    }

    public static class Builder {

        /**
         * The one instance every setter writes into and build hands out.
         */
        private final ASRInitConfig config = new ASRInitConfig();

        public Builder setActivity(Activity activity) {
            config.activity = activity;
            return this;
        }

        public Builder setInitListener(ISpeechRecognitionListener initListener) {
            config.initListener = initListener;
            return this;
        }

        public Builder setPlayMode(int playMode) {
            config.playMode = playMode;
            return this;
        }

        public Builder setPlayVoiceListener(IPlayVoiceListener playVoiceListener) {
            config.playVoiceListener = playVoiceListener;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so a setter called after build still
         * changes the config already returned; use one builder per config.
         */
        public ASRInitConfig build() {
            return config;
        }
    }
}
