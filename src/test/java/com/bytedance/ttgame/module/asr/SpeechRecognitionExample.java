/*
 * Drives a whole session against the speech service: init, a one-second recording stopped for a
 * result, a recording cancelled at once, playback of the uploaded URL when one arrived, then
 * unInit. Game sets up a MockWebServer that answers both settings requests and voice uploads,
 * points GSDK_SERVER_URL at it and grants microphone access. Its proxy listeners store each
 * callback's last arguments by name in heard, and await polls that map while idling the main
 * looper so posted callbacks can run.
 */
package com.bytedance.ttgame.module.asr;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.asr.api.*;
import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;

import okhttp3.mockwebserver.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A game's session, every callback printed; run as the README shows. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionExample {

    @Test
    public void run() throws Exception {
        Game game = new Game();
        game.print = true;
        // Waits for either outcome, so a failed init still lets the session go on and print what
        // follows.
        game.init("initSuccess", "initFiled");
        game.service.startRecord();
        // A real sleep gives the recorder a second of audio before stopping.
        Thread.sleep(1000);
        game.service.stopRecord();
        // Any of the three ends the wait; which one arrived decides whether playback runs below.
        game.await("finalResultSuccess", "finalResultFailed", "engineError");
        game.service.startRecord();
        // Cancelling straight after starting exercises the cancel path; no result is awaited for
        // it.
        game.service.cancelRecord();
        if (game.heard.containsKey("finalResultSuccess")) {
            String url = ((ASRResult) game.heard.get("finalResultSuccess")[0]).getUrl();
            // ShadowMediaPlayer needs media info for a data source before it can play it; this
            // gives the URL 1000 ms of audio with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
            game.service.playVoice(Collections.singletonList(url));
            // 500 ms of looper time lets it prepare and start, and stopVoice then cuts it off
            // midway.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            game.service.stopVoice();
        }
        game.service.unInit();
        game.server.shutdown();
    }

    static class Game {

        /**
         * One server per Game, shut down by whoever uses it.
         */
        final MockWebServer server = new MockWebServer();
        final ISpeechRecognitionService service = ServiceManager.get().getService(ISpeechRecognitionService.class);
        /**
         * The last arguments per callback name. A repeated callback overwrites the earlier entry,
         * and callbacks with no arguments store null.
         */
        final Map<String, Object[]> heard = new HashMap<>();
        /**
         * Raw JSON placed inside body.settings; tests replace it before init to make init fail.
         */
        String settings = "{\"gsdk_asr_cluster\":\"game_cluster\"}";
        /**
         * Status returned for uploads; tests set 500 to make an upload fail.
         */
        int uploadStatus = 200;
        boolean print;

        Game() {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Uploads carry voice_id in the query; every other request is answered as
                    // settings.
                    String voiceId = request.getRequestUrl().queryParameter("voice_id");
                    // For voice_id=rec_1, the body is the server's own URL for /rec_1, which the
                    // service then reports as the result URL.
                    return voiceId == null
                            ? new MockResponse().setBody("{\"message\":\"success\",\"body\":{\"settings\":" + settings + "}}")
                            : new MockResponse().setResponseCode(uploadStatus).setBody(server.url(voiceId).toString());
                }
            });
            // Must be set before any upload, because VoiceMessageService reads this URL at upload
            // time.
            ChannelConstants.GSDK_SERVER_URL = server.url("/").toString();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }

        /**
         * init returns before its outcome, so this waits for one of the named callbacks.
         */
        void init(String... awaited) throws InterruptedException {
            // setup() takes the activity through create, start and resume.
            service.init(new ASRInitConfig.Builder().setActivity(Robolectric.buildActivity(Activity.class).setup().get())
                    .setInitListener(listener(ISpeechRecognitionListener.class))
                    .setPlayVoiceListener(listener(IPlayVoiceListener.class)).build());
            await(awaited);
        }

        /**
         * Implements any listener interface by recording each call. It returns null, which fits
         * because every listener method here returns void.
         */
        private <T> T listener(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                heard.put(method.getName(), args);
                if (print) {
                    // A copy, so replacing an ASRResult with its printed form leaves the stored
                    // arguments untouched.
                    Object[] shown = args == null ? new Object[0] : args.clone();
                    if (shown.length > 0 && shown[0] instanceof ASRResult) {
                        ASRResult result = (ASRResult) shown[0];
                        shown[0] = "ASRResult(" + result.getText() + ", " + result.getUrl() + ", "
                                + result.getVoiceTime() + " ms, " + result.getResultJson() + ")";
                    }
                    System.out.println(method.getName() + " " + Arrays.toString(shown));
                }
                return null;
            }));
        }

        void await(String... callbacks) throws InterruptedException {
            // Up to 500 rounds of 10 ms sleep plus 10 ms of looper time, ending as soon as any
            // named callback is in heard. The sleep lets background threads progress, and idleFor
            // runs what they posted.
            for (int i = 0; i < 500 && Collections.disjoint(heard.keySet(), Arrays.asList(callbacks)); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            // Fails, listing what was heard, when none of the named callbacks arrived.
            assertFalse(heard.keySet() + " lacks " + Arrays.toString(callbacks),
                    Collections.disjoint(heard.keySet(), Arrays.asList(callbacks)));
        }
    }
}
