package com.bytedance.news.common.settings;

/** Stand-in: the settings library's configuration provider. */
public interface SettingsConfigProvider {

    SettingsConfig getConfig();
}
