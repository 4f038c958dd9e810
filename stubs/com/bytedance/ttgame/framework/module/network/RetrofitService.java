package com.bytedance.ttgame.framework.module.network;

import com.bytedance.retrofit2.Retrofit;

/** Stand-in: the host SDK's network service. */
public class RetrofitService implements IRetrofitService {

    @Override
    public Retrofit createNewRetrofit(String baseUrl) {
        return new Retrofit(baseUrl);
    }
}
