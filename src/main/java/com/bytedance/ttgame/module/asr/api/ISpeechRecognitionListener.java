/*
 * Callbacks the speech service reports to the game, one pair per action for success and failure,
 * plus engine state, volume and text.
 */
package com.bytedance.ttgame.module.asr.api;

/** What the service reports to the game, on the main thread. */
public interface ISpeechRecognitionListener {

    void initSuccess(String msg);

    void initFiled(int errCode, String errMsg);

    void startRecordSuccess();

    void startRecordFailed(int errCode, String errMsg);

    void stopRecordSuccess();

    void stopRecordFailed(int errCode, String errMsg);

    void cancelRecordSuccess();

    void cancelRecordFailed(int errCode, String errMsg);

    void engineStart(String msg);

    void engineStop(String msg);

    void engineError(int errCode, String errMsg);

    void volumeLevel(double volume);

    /**
     * In the tests, the partial, translated and final texts of one utterance are all the same.
     */
    void partialResult(String text, String resultJson);

    void translateResult(String text);

    void finalResultSuccess(ASRResult result);

    /**
     * A failed upload still arrives here with the recognised text; its errCode is then the HTTP
     * status.
     */
    void finalResultFailed(ASRResult result, int errCode, String errMsg);
}
