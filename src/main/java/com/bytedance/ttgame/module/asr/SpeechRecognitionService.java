/*
 * Runs speech-to-text recording on a SpeechEngine whose cluster setting is fetched at runtime.
 * init checks the Android version, registers the settings request service and asks for microphone
 * permission. Once allowed, it sets up a VoiceMessageService and triggers a settings fetch. The
 * settings callback stores the cluster and builds the engine, setting initSuccess when that works.
 * startRecord, stopRecord and cancelRecord require initSuccess and toggle the RTC microphone
 * around engine directives. Engine messages are posted to the main thread and turned into listener
 * callbacks. A final result also uploads the recording and reports its URL and duration.
 */
package com.bytedance.ttgame.module.asr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.bytedance.news.common.settings.IndividualManager;
import com.bytedance.news.common.settings.SettingsConfig;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.speech.speechengine.SpeechEngine;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.framework.module.util.PermissionMediator;
import com.bytedance.ttgame.module.asr.api.ASRInitConfig;
import com.bytedance.ttgame.module.asr.api.ASRResult;
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionListener;
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionService;
import com.bytedance.ttgame.module.asr.entity.RecognitionResult;
import com.bytedance.ttgame.module.rtc.api.IRtcService;
import com.bytedance.ttgame.module.voice.VoiceMessageService;
import com.bytedance.ttgame.module.voice.api.IUploadVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;
import com.bytedance.ttgame.module.voice.impl.R;
import com.google.gson.Gson;

import g.main.SettingsUpdateCallback;
import g.optional.voice.PathUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SpeechRecognitionService implements ISpeechRecognitionService {

    private static final String TAG = SpeechRecognitionService.class.getName();

    public static final String SETTINGS_ID = "gsdk_asr_cluster";

    private SpeechEngine mSpeechEngine;
    /**
     * -1 means no engine exists; speechEngineInit and unInit check it before destroying one.
     */
    private long mSpeechEngineHandle = -1;

    /**
     * Set only after initEngine returns 0, and cleared by unInit; startRecord, stopRecord and
     * cancelRecord refuse to run with -10002 while it is false.
     */
    private boolean initSuccess = false;

    /**
     * All three constants are 0, so each directive is treated as accepted only when sendDirective
     * returns 0.
     */
    private static final int START_RECORD = 0;
    private static final int STOP_RECORD = 0;
    private static final int CANCEL_RECORD = 0;

    /**
     * Holds the start timestamp in milliseconds between startRecord and stopRecord, then the
     * elapsed duration.
     */
    private long voiceTime;
    /**
     * Empty when external files storage is unavailable.
     */
    private String savePath;
    private String asrCluster;
    private VoiceMessageService voiceMessageService;
    private ISpeechRecognitionListener mListener;

    private static final String DIR_NAME = "ASR";

    private static final String ASR_APP_ID = "YOUR_ASR_APP_ID";
    private static final String ASR_ADDRESS = "wss://speech.example";
    private static final String ASR_URI = "/api/v1/asr/ws";

    private Gson mGson = new Gson();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(final ASRInitConfig initConfig) {
        final Activity activity = initConfig.getActivity();
        mListener = initConfig.getInitListener();
        // Below Lollipop only the failure callback runs; nothing else is set up, so initSuccess
        // stays false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mListener.initFiled(-10001, "Current system version is not supported");
        } else {
            // Runs before the permission request, so the settings manager has its request service
            // when updateSettings is called in the callback.
            initSettings(initConfig.getActivity());
            PermissionMediator.checkPermission(activity,
            Manifest.permission.RECORD_AUDIO, new PermissionMediator.OnPermissionRequestListener() {
                @Override
                public void onPermissionRequest(boolean granted, String permission) {
                    // Setup continues when permission is granted, and also when activity is null.
                    if (!granted && activity != null) {
                        Toast.makeText(activity, activity.getString(R.string.gsdk_webview_audio_permission),
                            Toast.LENGTH_SHORT).show();
                    } else {
                        savePath = getSavePath(activity);
                        // Stored voice messages expire after 5 minutes.
                        VoiceMessageConfig config = new VoiceMessageConfig.Builder()
                            .setVoiceStorePath(savePath)
                            .setExpireTime(5, TimeUnit.MINUTES)
                            .setPlayMode(initConfig.getPlayMode())
                            .setPlayVoiceListener(initConfig.getPlayVoiceListener())
                            .build();
                        voiceMessageService = new VoiceMessageService();
                        voiceMessageService.initWithConfig(activity, config);
                        // The listener is registered before updateSettings, so the fetched data
                        // reaches mSettingsUpdateListener, which builds the engine.
                        IndividualManager.obtainManager(SETTINGS_ID).registerListener(mSettingsUpdateListener, true);
                        IndividualManager.obtainManager(SETTINGS_ID).updateSettings(true);
                    }
                }

                @Override
                public void onPermissionRequest(boolean granted, @NonNull String[] permissions, int[] grantResults) {
                    // Only the first permission is forwarded; an empty array is ignored.
                    if (permissions.length > 0) {
                        onPermissionRequest(granted, permissions[0]);
                    }
                }
            });

        }
    }

    private void initSettings(final Context context) {
        IndividualManager.obtainManager(SETTINGS_ID).init(() -> new SettingsConfig.Builder()
                .context(context)
                .requestService(new ASRSettingsRequestServiceImpl())
                .build());
    }

    private SettingsUpdateCallback mSettingsUpdateListener = new SettingsUpdateCallback() {
        @Override
        public void onSettingsUpdate(SettingsData settingsData) {
            try {
                JSONObject settings = settingsData.getAppSettings();
                // getString throws JSONException when the key is missing, which reports -10009 and
                // leaves any existing engine as it was.
                asrCluster = settings.getString(SETTINGS_ID);
                speechEngineInit();
            }catch (JSONException e) {
                Timber.tag(TAG).d(e);
                mListener.initFiled(-10009,"Init Engine Failed," +
                        "Get Settings Config Failed");
            }
        }
    };

    private void speechEngineInit() {
        // Each settings update destroys the previous engine and builds a new one, so a changed
        // cluster value takes effect.
        if (mSpeechEngineHandle != -1) {
            mSpeechEngine.destroyEngine(mSpeechEngineHandle);
        }
        mSpeechEngine = new SpeechEngine();
        mSpeechEngineHandle = mSpeechEngine.createEngine();
        mSpeechEngine.setOptionString(mSpeechEngineHandle, "log_level", "FATAL");
        // The engine's recordings go under savePath, the directory VoiceMessageService was
        // configured with.
        mSpeechEngine.setOptionString(mSpeechEngineHandle, "asr_rec_path", PathUtils.getFilePath(savePath));
        mSpeechEngine.setOptionInt(mSpeechEngineHandle, "channel", 1);
        mSpeechEngine.setOptionString(mSpeechEngineHandle, "engine_name", "asr");
        mSpeechEngine.setOptionBoolean(mSpeechEngineHandle, "asr_auto_stop", false);
        mSpeechEngine.setOptionString(mSpeechEngineHandle, "appid", ASR_APP_ID);
        mSpeechEngine.setOptionString(mSpeechEngineHandle, "asr_address", ASR_ADDRESS);
        mSpeechEngine.setOptionString(mSpeechEngineHandle, "asr_uri", ASR_URI);
        mSpeechEngine.setOptionString(mSpeechEngineHandle, "asr_cluster", asrCluster);
        mSpeechEngine.setOptionBoolean(mSpeechEngineHandle, "enable_get_volume", true);

        // A nonzero result reports -10001; initSuccess keeps its previous value and no listener is
        // attached.
        if (mSpeechEngine.initEngine(mSpeechEngineHandle) != 0) {
            mListener.initFiled(-10001,"Init Engine Failed");
        } else {
            initSuccess = true;
            mListener.initSuccess("Init Engine Success");
            // The message listener is attached only after a successful initEngine.
            mSpeechEngine.setListener(new EngineSpeechListener());
        }
    }

    class EngineSpeechListener implements SpeechEngine.SpeechListener {
        @Override
        public void onSpeechMessage(final int msgType, final byte[] data, final int len) {

            // engine callbacks are forwarded to the main thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // For type 1400 the bytes are not converted, so message stays empty and only
                    // the length is logged.
                    String message = "";
                    if (msgType == 1400) {
                        Timber.tag(TAG).i("Message type: " + msgType + " data len: " + len);
                    } else {
                        message = new String(data);
                    }
                    // volume level message
                    if (msgType == 1600) {
                        // An empty payload reports 0.0; for example, the text "37.5" reports 37.5.
                        mListener.volumeLevel(message.isEmpty() ? 0.0 : Double.parseDouble(message));
                        return;
                    }
                    // Every non-volume message is parsed; asrText is the first result entry's
                    // text, or empty when there is no result list or its first entry is null.
                    RecognitionResult recognitionResult = mGson.fromJson(message, RecognitionResult.class);
                    String asrText = "";
                    if (recognitionResult != null
                            && recognitionResult.getResult() != null && recognitionResult.getResult().size() != 0
                            && recognitionResult.getResult().get(0) != null) {
                        asrText = recognitionResult.getResult().get(0).getText();
                    }
                    // Message types not listed here are dropped after parsing.
                    switch (msgType) {
                        case 1001:
                            mListener.engineStart(message);
                            break;
                        case 1002:
                            mListener.engineStop(message);
                            break;
                        case 1003:
                            mListener.engineError(-10005, message);
                            break;
                        case 1201:
                            mListener.partialResult(asrText, message);
                            break;
                        case 1203:
                            mListener.translateResult(asrText);
                            // A final result is reported immediately; the upload outcome arrives
                            // later through finalResultSuccess or finalResultFailed.
                            uploadVoice(recognitionResult);
                            break;
                    }
                }
            });
        }
    }

    private void uploadVoice(RecognitionResult recognitionResult) {
        // For example, reqid "abc" gives the request id "rec_abc".
        final String requestId = "rec_" + recognitionResult.getReqid();
        String tmpText;
        if (recognitionResult.getResult() == null || recognitionResult.getResult().size() == 0) {
            tmpText = "";
        } else {
            tmpText = recognitionResult.getResult().get(0).getText();
        }
        final String text = tmpText;
        voiceMessageService.uploadVoice(requestId, new IUploadVoiceListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                // The failure result carries a null URL and a 0 duration.
                ASRResult asrResult = new ASRResult(text, null, 0, mGson.toJson(recognitionResult));
                mListener.finalResultFailed(asrResult, errCode, errMsg);
            }

            @Override
            public void onUploadSuccess(String url) {
                // The duration is written into recognitionResult before it is serialized, so the
                // JSON sent to the listener includes it.
                recognitionResult.setVoiceTime(voiceTime);
                mListener.finalResultSuccess(
                        new ASRResult(text, url, voiceTime, mGson.toJson(recognitionResult)));
            }
        });
    }

    private String getSavePath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, which yields "".
        File sdDir = context.getExternalFilesDir(DIR_NAME);
        if (sdDir == null) {
            return "";
        }
        if (!sdDir.exists()) {
            try {
                // The result of mkdir is not checked; the absolute path is returned either way.
                sdDir.mkdir();
            } catch (Exception e) {
                Timber.tag(TAG).e(e.toString());
            }
        }
        return sdDir.getAbsolutePath();
    }

    @Override
    public void startRecord() {
        if (!initSuccess) {
            mListener.engineError(-10002, "Uninitialized Engine");
            return;
        }
        if (!validateMicAvailability()) {
            mListener.engineError(-10003, "Audio be occupy");
            return;
        }
        IRtcService iRtcService = ServiceManager.get().getService(IRtcService.class);
        // The RTC microphone is disabled before the start directive; stopRecord, cancelRecord and
        // unInit re-enable it with false.
        iRtcService.disableMicrophone(true);
        int errorCode = mSpeechEngine.sendDirective(mSpeechEngineHandle, 1000, "");
        if (errorCode == START_RECORD) {
            // Start timestamp; stopRecord turns it into a duration.
            voiceTime = System.currentTimeMillis();
            mListener.startRecordSuccess();
        } else {
            mListener.startRecordFailed(-10006, "ASR errorCode = " + errorCode);
        }
    }

    // probes whether the microphone can be opened and started
    private boolean validateMicAvailability() {
        boolean available = true;
        // A probe recorder at 44100 Hz, mono, default encoding, with a 44100-byte buffer.
        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_DEFAULT, 44100);
        try {
            // A fresh recorder that is not in the STOPPED state counts as busy.
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                available = false;

            }
            // Recording is still attempted; the mic counts as free only if the state becomes
            // RECORDING.
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
                available = false;

            }
            recorder.stop();
        } catch (IllegalStateException e) {
            // startRecording or stop throwing IllegalStateException marks the mic as unavailable.
            available = false;
        } finally {
            // Released in every case, so the probe does not keep the microphone open.
            recorder.release();
        }
        return available;
    }

    @Override
    public void stopRecord() {
        if (!initSuccess) {
            mListener.engineError(-10002, "Uninitialized Engine");
            return;
        }
        IRtcService iRtcService = ServiceManager.get().getService(IRtcService.class);
        iRtcService.disableMicrophone(false);
        int errorCode = mSpeechEngine.sendDirective(mSpeechEngineHandle, 1100, "");
        if (errorCode == STOP_RECORD) {
            // Start at 10000 ms and stop at 13500 ms store 3500, the duration later put into the
            // upload result.
            voiceTime = System.currentTimeMillis() - voiceTime;
            mListener.stopRecordSuccess();
        } else {
            mListener.stopRecordFailed(-10007, "ASR errorCode = " + errorCode);
        }
    }

    @Override
    public void cancelRecord() {
        if (!initSuccess) {
            mListener.engineError(-10002, "Uninitialized Engine");
            return;
        }
        IRtcService iRtcService = ServiceManager.get().getService(IRtcService.class);
        iRtcService.disableMicrophone(false);
        // unInit sends the same directive.
        int errorCode = mSpeechEngine.sendDirective(mSpeechEngineHandle, 1001, "");
        if (errorCode == CANCEL_RECORD) {
            mListener.cancelRecordSuccess();
        } else {
            mListener.cancelRecordFailed(-10008, "ASR errorCode = " + errorCode);
        }
    }

    @Override
    public void unInit() {
        // Before the engine is ready only the settings listener is removed.
        if (!initSuccess) {
            IndividualManager.obtainManager(SETTINGS_ID).unregisterListener(mSettingsUpdateListener);
            return;
        }
        // Cleared first, so record calls after this fail with -10002.
        initSuccess = false;

        IRtcService iRtcService = ServiceManager.get().getService(IRtcService.class);
        iRtcService.disableMicrophone(false);
        mSpeechEngine.sendDirective(mSpeechEngineHandle, 1001, "");
        if (mSpeechEngineHandle != -1) {
            mSpeechEngine.destroyEngine(mSpeechEngineHandle);
            // Reset to -1 so a later speechEngineInit does not destroy the engine again.
            mSpeechEngineHandle = -1;
            mSpeechEngine = null;
        }
        IndividualManager.obtainManager(SETTINGS_ID).unregisterListener(mSettingsUpdateListener);
    }

    @Override
    public void playVoice(List<String> urls) {
        // voiceMessageService stays null until the permission callback proceeds.
        if (voiceMessageService != null) {
            voiceMessageService.play(urls);
        }
    }

    @Override
    public void stopVoice() {
        if (voiceMessageService != null) {
            voiceMessageService.stop();
        }
    }
}
