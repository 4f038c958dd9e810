package com.bytedance.ttgame.module.rtc.api;

/** Stand-in: the voice-chat module. */
public interface IRtcService {

    void disableMicrophone(boolean disable);
}
