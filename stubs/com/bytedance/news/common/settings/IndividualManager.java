package com.bytedance.news.common.settings;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.news.common.settings.api.Response;

import g.main.SettingsDataCache;
import g.main.SettingsUpdateCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in: the settings library; fetches one id's settings off the main thread for its listeners. */
public class IndividualManager {

    private static final Map<String, IndividualManager> MANAGERS = new ConcurrentHashMap<>();

    private final String id;
    private final Map<SettingsUpdateCallback, Boolean> listeners = new ConcurrentHashMap<>();
    private SettingsConfigProvider configProvider;

    private IndividualManager(String id) {
        this.id = id;
    }

    public static IndividualManager obtainManager(String id) {
        return MANAGERS.computeIfAbsent(id, IndividualManager::new);
    }

    public void init(SettingsConfigProvider provider) {
        configProvider = provider;
    }

    public void registerListener(SettingsUpdateCallback callback, boolean callOnMainThread) {
        listeners.put(callback, callOnMainThread);
    }

    public void unregisterListener(SettingsUpdateCallback callback) {
        listeners.remove(callback);
    }

    public void updateSettings(boolean force) {
        SettingsConfig config = configProvider.getConfig();
        new Thread(() -> {
            Response response = config.getRequestService().request();
            if (response == null || !response.success || response.settingsData == null) {
                return;
            }
            SettingsDataCache.get(config.getContext()).save(id, response.settingsData);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            listeners.forEach((callback, onMainThread) -> {
                Runnable update = () -> {
                    if (listeners.containsKey(callback)) {
                        callback.onSettingsUpdate(response.settingsData);
                    }
                };
                if (onMainThread) {
                    mainHandler.post(update);
                } else {
                    update.run();
                }
            });
        }).start();
    }
}
