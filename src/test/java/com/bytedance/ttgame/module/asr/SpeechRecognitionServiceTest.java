/*
 * Checks the speech service through the shared Game helper. Each test inits against the mock
 * server with speech.text set, then drives recording, stop, cancel, unInit or playback, and
 * asserts on the callbacks in heard, the RTC microphone flag or the cached cluster. Assertions
 * made right after a call without await expect that callback synchronously. await is used only for
 * results that follow background work. tearDown unInits and shuts the server so each test starts
 * fresh.
 */
package com.bytedance.ttgame.module.asr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioRecord;
import android.os.Looper;

import com.bytedance.news.common.settings.IndividualManager;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.asr.api.*;
import com.bytedance.ttgame.module.rtc.api.*;

import g.main.*;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionServiceTest {

    /**
     * Cast to RtcService to read isMicrophoneDisabled; the tests expect recording to turn it on
     * and stop or unInit to turn it off again.
     */
    private final RtcService rtc = (RtcService) ServiceManager.get().getService(IRtcService.class);
    private SpeechRecognitionExample.Game game;
    private ISpeechRecognitionService service;

    @Before
    public void setUp() {
        game = new SpeechRecognitionExample.Game();
        service = game.service;
        // The tests expect the recognised text to equal this property; stopRecordFailures changes
        // it partway through.
        System.setProperty("speech.text", "turn left");
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the engine is released before the next test builds its
        // own Game.
        service.unInit();
        game.server.shutdown();
    }

    @Test
    public void initFetchesClusterAndStartsEngine() throws Exception {
        game.init("initSuccess");
        assertEquals("Init Engine Success", game.heard.get("initSuccess")[0]);
    }

    @Test
    public void initFailures() throws Exception {
        // No cluster key at all: init is expected to fail with -10009.
        game.settings = "{}";
        game.init("initFiled");
        // remove, not get, so the next await cannot be satisfied by this old entry.
        assertEquals(-10009, game.heard.remove("initFiled")[0]);
        // Key present but empty: the test expects -10001.
        game.settings = "{\"gsdk_asr_cluster\":\"\"}";
        game.init("initFiled");
        assertEquals(-10001, game.heard.remove("initFiled")[0]);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // A separate instance with no listeners, initialised after access is denied; only the
        // toast is expected.
        ISpeechRecognitionService denied = new SpeechRecognitionService();
        denied.init(new ASRInitConfig.Builder().setActivity(Robolectric.buildActivity(Activity.class).get()).build());
        assertEquals("Please allow microphone access to use voice input", ShadowToast.getTextOfLatestToast());
        // Playback calls with an empty list must not produce callbacks either; the removes above
        // emptied heard.
        denied.playVoice(Collections.emptyList());
        denied.stopVoice();
        assertTrue(game.heard.isEmpty());
    }

    @Test
    public void startRecordDisablesRtcMicrophone() throws Exception {
        game.init("initSuccess");
        service.startRecord();
        // Checked without await: startRecordSuccess and the RTC flag are expected as soon as
        // startRecord returns, and engineStart comes later.
        assertTrue(game.heard.containsKey("startRecordSuccess") && rtc.isMicrophoneDisabled());
        game.await("engineStart");
    }

    /**
     * Robolectric shadow that makes AudioRecord.startRecording throw IllegalStateException.
     */
    @Implements(AudioRecord.class)
    public static class HeldMicrophone {

        @Implementation
        protected void startRecording() {
            throw new IllegalStateException();
        }
    }

    @Test
    @Config(shadows = HeldMicrophone.class)
    public void startRecordReportsHeldMicrophone() throws Exception {
        game.init("initSuccess");
        service.startRecord();
        // Expected synchronously, as engineError with -10003.
        assertEquals(-10003, game.heard.get("engineError")[0]);
    }

    @Test
    public void stopRecordUploadsAndReturnsFinalResult() throws Exception {
        game.init("initSuccess");
        service.startRecord();
        service.stopRecord();
        // Stop is acknowledged at once and gives the RTC microphone back before any result
        // arrives.
        assertTrue(game.heard.containsKey("stopRecordSuccess") && !rtc.isMicrophoneDisabled());
        game.await("finalResultSuccess");
        ASRResult result = (ASRResult) game.heard.get("finalResultSuccess")[0];
        JSONObject json = new JSONObject(result.getResultJson());
        // For one utterance, the partial, translated and final texts all equal speech.text, and
        // the JSON's voiceTime matches getVoiceTime.
        assertEquals(Arrays.asList("turn left", "turn left", "turn left", result.getVoiceTime()),
                Arrays.asList(game.heard.get("partialResult")[0], game.heard.get("translateResult")[0],
                        result.getText(), json.getLong("voiceTime")));
        // The upload's voice_id is rec_ plus the reqid, so for reqid 42 the mock answers with its
        // URL for /rec_42.
        assertEquals(game.server.url("rec_" + json.getString("reqid")).toString(), result.getUrl());
    }

    @Test
    public void stopRecordFailures() throws Exception {
        game.init("initSuccess");
        // With empty speech text, stopping ends in engineError -10005 instead of a result.
        System.setProperty("speech.text", "");
        service.startRecord();
        service.stopRecord();
        game.await("engineError");
        assertEquals(-10005, game.heard.get("engineError")[0]);
        System.setProperty("speech.text", "jump");
        // Recognition now succeeds, but the upload gets HTTP 500.
        game.uploadStatus = 500;
        service.startRecord();
        service.stopRecord();
        game.await("finalResultFailed");
        ASRResult result = (ASRResult) game.heard.get("finalResultFailed")[0];
        // The failed result keeps the text, has a null URL, and carries the HTTP status as its
        // error code.
        assertEquals(Arrays.asList("jump", null, 500), Arrays.asList(result.getText(), result.getUrl(),
                game.heard.get("finalResultFailed")[1]));
    }

    @Test
    public void cancelRecordStopsWithoutResult() throws Exception {
        game.init("initSuccess");
        service.startRecord();
        service.cancelRecord();
        game.await("engineStop");
        // Cancel is acknowledged at once; by engineStop, no translateResult may have arrived.
        assertTrue(game.heard.containsKey("cancelRecordSuccess") && !game.heard.containsKey("translateResult"));
    }

    @Test
    public void unInitReleasesEngineAndSettingsListener() throws Exception {
        game.init("initSuccess");
        service.startRecord();
        // unInit during a recording must also give the RTC microphone back.
        service.unInit();
        assertFalse(rtc.isMicrophoneDisabled());
        // Cleared so that only calls made after unInit are checked below.
        game.heard.clear();
        for (Runnable call : new Runnable[] {service::startRecord, service::stopRecord, service::cancelRecord}) {
            call.run();
            // Each call after unInit is expected to report engineError -10002 synchronously;
            // removing the entry makes the next round check its own call.
            assertEquals(-10002, game.heard.remove("engineError")[0]);
        }
        // Forces a settings fetch for the service's settings id after unInit.
        IndividualManager.obtainManager(SpeechRecognitionService.SETTINGS_ID).updateSettings(true);
        // Takes the earlier request from init off the queue, so the next take waits for the forced
        // fetch.
        game.server.takeRequest();
        assertNotNull(game.server.takeRequest(5, TimeUnit.SECONDS));
        // Gives the fetch thread time to post to the main looper before idling it. The test
        // expects no initSuccess from the update.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.heard.containsKey("initSuccess"));
    }

    @Test
    public void playVoicePlaysUrlsInTurnUntilStopped() throws Exception {
        game.init("initSuccess");
        List<String> urls = Arrays.asList("http://localhost/a.wav", "http://localhost/b.wav");
        // Each URL gets 100 ms of media with no preparation delay.
        urls.forEach(url -> ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(100, 0)));
        service.playVoice(urls);
        // Over 150 ms, a plays from 0 to 100 ms and ends, and b starts at about 100 ms and is
        // still playing at 150 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        service.stopVoice();
        // More looper time, which would let b finish had stopVoice not ended it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // So the last onPlayEnd is a and the last onPlayStart is b; an onPlayEnd for b would have
        // replaced a.
        assertEquals(Arrays.asList(urls.get(0), urls.get(1)),
                Arrays.asList(game.heard.get("onPlayEnd")[0], game.heard.get("onPlayStart")[0]));
    }

    @Test
    public void asrSettingsKeepCluster() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Settings backed by SharedPreferences, next to an instance with null storage.
        ASRSettings$$Impl asrSettings = new ASRSettings$$Impl(new SettingsStorage(app.getSharedPreferences("asr", 0)));
        ASRSettings$$Impl noStorage = new ASRSettings$$Impl(null);
        // updates without data take the cache once per VERSION, then only for a new token
        for (String cluster : new String[] {"c1", "c2", "c3"}) {
            // All three rounds share token t1.
            SettingsData data = new SettingsData(new JSONObject().put("gsdk_asr_cluster", cluster), "t1");
            SettingsDataCache.get(app).save(ASRSettings.KEY, data);
            // Only c1 is passed as data; c2 and c3 can only come from the cache saved just above.
            // The trace runs c1 to c1, c2 to c2 (the first cache read), and c3 still to c2 (same
            // token).
            asrSettings.updateSettings(cluster.equals("c1") ? data : null);
            // The storage-less instance is given the data in every round.
            noStorage.updateSettings(data);
            assertEquals(cluster.equals("c3") ? "c2" : cluster, asrSettings.getASRCluster());
        }
        // Data alone, with no storage, is expected to leave its cluster unset.
        assertEquals("", noStorage.getASRCluster());
    }
}
