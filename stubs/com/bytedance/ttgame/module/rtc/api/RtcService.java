package com.bytedance.ttgame.module.rtc.api;

/** Stand-in: the voice-chat module; it keeps the microphone state. */
public class RtcService implements IRtcService {

    private volatile boolean microphoneDisabled;

    @Override
    public void disableMicrophone(boolean disable) {
        microphoneDisabled = disable;
    }

    public boolean isMicrophoneDisabled() {
        return microphoneDisabled;
    }
}
