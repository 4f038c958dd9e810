package com.bytedance.news.common.settings.api;

import org.json.JSONObject;

/** Stand-in: the settings library's data and its version's token. */
public class SettingsData {

    private final JSONObject appSettings;
    private final String token;

    public SettingsData(JSONObject appSettings, String token) {
        this.appSettings = appSettings;
        this.token = token;
    }

    public JSONObject getAppSettings() {
        return appSettings;
    }

    public String getToken() {
        return token;
    }
}
