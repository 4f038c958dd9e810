/*
 * The calls a game makes: init once, record, stop or cancel, play voice URLs, then unInit.
 */
package com.bytedance.ttgame.module.asr.api;

import java.util.List;

public interface ISpeechRecognitionService {

    void init(ASRInitConfig initConfig);

    void startRecord();

    void stopRecord();

    void cancelRecord();

    void unInit();

    void playVoice(List<String> urls);

    void stopVoice();
}
