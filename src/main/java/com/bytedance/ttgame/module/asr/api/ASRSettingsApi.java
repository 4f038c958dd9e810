/*
 * Declares a GET on /service/settings/v3/ whose two arguments become query parameters and whose
 * answer is read as SettingsResponse.
 */
package com.bytedance.ttgame.module.asr.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

import g.optional.voice.SettingsResponse;

public interface ASRSettingsApi {

    /**
     * For example, fetchSettings(false, "x") requests
     * /service/settings/v3/?has_local_cache=false&caller_name=x.
     */
    @GET("/service/settings/v3/")
    Call<SettingsResponse> fetchSettings(@Query("has_local_cache") boolean hasLocalCache,
            @Query("caller_name") String callerName);
}
