package com.bytedance.news.common.settings.api;

/** Stand-in: the settings library's request. */
public interface RequestService {

    Response request();
}
