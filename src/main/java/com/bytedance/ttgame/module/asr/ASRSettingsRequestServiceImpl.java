/*
 * Fetches ASR settings from the game SDK server and wraps them in the settings framework's
 * Response. request builds a Retrofit client for GSDK_SERVER_URL and calls fetchSettings
 * synchronously. It returns a Response with success false on an exception, a null reply or an
 * unsuccessful reply. Otherwise constructSettingsData copies the settings and vidInfo payloads
 * into fresh JSONObjects.
 */
package com.bytedance.ttgame.module.asr;

import com.bytedance.news.common.settings.api.RequestService;
import com.bytedance.news.common.settings.api.Response;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.asr.api.ASRSettingsApi;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import g.optional.voice.SettingsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ASRSettingsRequestServiceImpl implements RequestService {

    private static final String CALLER_NAME = "gsdk";

    @Override
    public Response request() {
        IRetrofitService iRetrofitService =
            ServiceManager.get().getService(IRetrofitService.class);

        ASRSettingsApi asrSettingsApi = iRetrofitService.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(ASRSettingsApi.class);

        // execute blocks until the server answers; any exception is caught, leaving
        // settingsResponse null so the failure branch below is taken.
        Call<SettingsResponse> call = asrSettingsApi.fetchSettings(true, CALLER_NAME);
        SettingsResponse settingsResponse = null;
        try {
            settingsResponse = call.execute().getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (settingsResponse != null && settingsResponse.isSuccess()) {
            // This can return null when the reply is successful but has no body.
            return constructSettingsData(settingsResponse);
        }
        Response response = new Response();
        response.success = false;
        return response;
    }

    private Response constructSettingsData(SettingsResponse settingsResponse) {
        if (settingsResponse.body != null) {
            Response response = new Response();
            try {
                // The payload is round-tripped through toString into a new JSONObject; a missing
                // settings payload becomes an empty object.
                JSONObject settings = settingsResponse.body.settings != null ?
                        new JSONObject(settingsResponse.body.settings.toString()) : new JSONObject();
                response.success = settingsResponse.isSuccess();
                // The token passed to SettingsData is null.
                response.settingsData = new SettingsData(settings, null);
                response.vidInfo = settingsResponse.body.vidInfo != null ?
                        new JSONObject(settingsResponse.body.vidInfo.toString()) : new JSONObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }
        return null;
    }

}
