/*
 * Stores and refreshes the single ASR cluster setting. getASRCluster reads it from the injected
 * SettingsStorage and returns an empty string when the storage is null or has no such key.
 * updateSettings takes server data. When it gets null, it decides whether to pull cached data
 * instead by comparing VERSION with an int kept in SettingsPrefs and then asking needsUpdate. It
 * then writes the cluster value into storage, applies it and saves the data's token.
 */
package com.bytedance.ttgame.module.asr;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.services.apm.api.IEnsure;
import com.google.gson.Gson;

import g.main.ContextProvider;
import g.main.ExposedManager;
import g.main.InstanceCreator;
import g.main.ServiceProvider;
import g.main.SettingsDataCache;
import g.main.SettingsPrefs;
import g.main.SettingsStorage;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ASRSettings$$Impl implements ASRSettings {

    /**
     * Compared with the int stored in SettingsPrefs; any mismatch forces a reload from
     * SettingsDataCache and records this value.
     */
    private static final int VERSION = -734164113;

    private static final Gson GSON = new Gson();

    /* ---- cache settings start ---- */
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();
    /* ---- cache settings end ---- */

    private SettingsStorage mStorage;
    private ExposedManager mExposedManager;
    private IEnsure iEnsure;

    private final InstanceCreator mInstanceCreator = new InstanceCreator() {

        @Override
        public <T> T create(Class<T> clazz) {
            return null;
        }
    };

    public ASRSettings$$Impl(SettingsStorage storage) {
        mStorage = storage;
        mExposedManager = ExposedManager.get(ContextProvider.getContext());
        iEnsure = ServiceProvider.getService(IEnsure.class);
    }

    @Override
    public String getASRCluster() {
        if (mStorage != null && mStorage.contains("gsdk_asr_cluster")) {
            return mStorage.getString("gsdk_asr_cluster");
        }
        return "";
    }

    @Override
    public void updateSettings(SettingsData appData) {
        final SettingsPrefs sp = SettingsPrefs.get(ContextProvider.getContext());
        if (appData == null) {
            // The first call after VERSION differs from the stored int records the new value and
            // loads cached data. Otherwise cached data is loaded only when needsUpdate reports the
            // key as stale.
            if (VERSION != sp.getInt("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings")) {
                sp.putInt("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings", VERSION);
                appData = SettingsDataCache.get(ContextProvider.getContext()).fetch("gsdk_asr_cluster");
            } else if (sp.needsUpdate("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings", "gsdk_asr_cluster")) {
                appData = SettingsDataCache.get(ContextProvider.getContext()).fetch("gsdk_asr_cluster");
            }
        }
        // If appData is still null here, nothing is written and no token is saved.
        if (appData != null) {
            JSONObject json = null;
            if (mStorage != null) {
                json = appData.getAppSettings();
                if (json != null) {
                    // When the key is absent, the previously stored cluster value is kept.
                    if (json.has("gsdk_asr_cluster")) {
                        mStorage.putString("gsdk_asr_cluster", json.optString("gsdk_asr_cluster"));
                    }
                }
                // Apply and token save run whenever storage exists, even if the JSON was null or
                // lacked the key.
                mStorage.apply();
                sp.saveToken("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings", appData.getToken());
            }
        }
    }
}
