package com.bytedance.news.common.settings;

import android.content.Context;

import com.bytedance.news.common.settings.api.RequestService;

/** Stand-in: the settings library's configuration. */
public class SettingsConfig {

    private Context context;
    private RequestService requestService;

    public Context getContext() {
        return context;
    }

    public RequestService getRequestService() {
        return requestService;
    }

    public static class Builder {

        private final SettingsConfig config = new SettingsConfig();

        public Builder context(Context context) {
            config.context = context;
            return this;
        }

        public Builder requestService(RequestService requestService) {
            config.requestService = requestService;
            return this;
        }

        public SettingsConfig build() {
            return config;
        }
    }
}
