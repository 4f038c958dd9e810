package com.bytedance.retrofit2;

/** Stand-in: the network library's response. */
public class SsResponse<T> {

    private final T body;

    public SsResponse(T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }
}
