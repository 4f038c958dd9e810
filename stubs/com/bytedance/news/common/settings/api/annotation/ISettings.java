package com.bytedance.news.common.settings.api.annotation;

import com.bytedance.news.common.settings.api.SettingsData;

/** Stand-in: the settings library's settings group. */
public interface ISettings {

    void updateSettings(SettingsData appData);
}
