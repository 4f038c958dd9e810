package com.bytedance.speech.speechengine;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Stand-in: the native speech engine. It hears the system property speech.text and records empty files. */
public class SpeechEngine {

    public interface SpeechListener {

        void onSpeechMessage(int msgType, byte[] data, int len);
    }

    private static long nextHandle = 1;

    private final Map<Long, Map<String, Object>> engines = new HashMap<>();
    private SpeechListener listener;

    public long createEngine() {
        engines.put(nextHandle, new HashMap<>());
        return nextHandle++;
    }

    public void setOptionString(long handle, String name, String value) {
        engines.get(handle).put(name, value);
    }

    public void setOptionInt(long handle, String name, int value) {
        engines.get(handle).put(name, value);
    }

    public void setOptionBoolean(long handle, String name, boolean value) {
        engines.get(handle).put(name, value);
    }

    public int initEngine(long handle) {
        Map<String, Object> engine = engines.get(handle);
        for (String name : new String[] {"appid", "asr_cluster", "asr_rec_path"}) {
            if (String.valueOf(engine.getOrDefault(name, "")).isEmpty()) {
                return -1;
            }
        }
        engine.put("initialized", true);
        return 0;
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    /** 1000 starts a recording, 1100 finishes it with a result, 1001 stops it without one. */
    public int sendDirective(long handle, int directive, String data) {
        Map<String, Object> engine = engines.get(handle);
        if (engine == null || !engine.containsKey("initialized") || (directive == 1000) == engine.containsKey("reqid")) {
            return -1;
        }
        String heard = System.getProperty("speech.text", "");
        if (directive == 1000) {
            engine.put("reqid", UUID.randomUUID().toString());
            send(1001, Map.of("reqid", engine.get("reqid")));
            send(1600, heard.isEmpty() ? 0.0 : 50.0);
            return 0;
        }
        Object reqid = engine.remove("reqid");
        if (directive == 1100) {
            String error = heard.isEmpty() ? "no speech" : null;
            try {
                new File(engine.get("asr_rec_path") + "rec_" + reqid + ".wav").createNewFile();
            } catch (IOException e) {
                error = e.toString();
            }
            if (error != null) {
                send(1003, Map.of("reqid", reqid, "err_msg", error));
            } else {
                send(1201, Map.of("reqid", reqid, "result", List.of(Map.of("text", heard))));
                send(1203, Map.of("reqid", reqid, "result", List.of(Map.of("text", heard))));
            }
        }
        send(1002, Map.of("reqid", reqid));
        return 0;
    }

    public void destroyEngine(long handle) {
        engines.remove(handle);
    }

    private void send(int type, Object message) {
        if (listener != null) {
            byte[] data = new Gson().toJson(message).getBytes(StandardCharsets.UTF_8);
            listener.onSpeechMessage(type, data, data.length);
        }
    }
}
