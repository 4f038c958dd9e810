package com.bytedance.news.common.settings.api;

import org.json.JSONObject;

/** Stand-in: the settings library's response. */
public class Response {

    public boolean success;
    public SettingsData settingsData;
    public JSONObject vidInfo;
}
