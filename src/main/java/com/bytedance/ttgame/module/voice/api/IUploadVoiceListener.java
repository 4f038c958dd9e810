/*
 * Upload outcome on the main thread: the server's URL, or an HTTP status or ERROR_IO.
 */
package com.bytedance.ttgame.module.voice.api;

public interface IUploadVoiceListener {

    void onUploadSuccess(String url);

    void onError(int errCode, String errMsg);
}
