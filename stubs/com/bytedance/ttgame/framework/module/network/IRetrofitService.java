package com.bytedance.ttgame.framework.module.network;

import com.bytedance.retrofit2.Retrofit;

/** Stand-in: the host SDK's network service. */
public interface IRetrofitService {

    Retrofit createNewRetrofit(String baseUrl);
}
