package com.bytedance.retrofit2;

import java.io.IOException;

/** Stand-in: the network library's blocking call. */
public interface Call<T> {

    SsResponse<T> execute() throws IOException;
}
