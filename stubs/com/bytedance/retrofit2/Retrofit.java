package com.bytedance.retrofit2;

import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Stand-in: the network library; @GET with @Query over HTTP, the body read by Gson. */
public class Retrofit {

    private static final Gson GSON = new Gson();

    private final String baseUrl;

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl.replaceAll("/+$", "");
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, (proxy, method, args) -> {
            StringBuilder url = new StringBuilder(baseUrl).append(method.getAnnotation(GET.class).value());
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Query) {
                        url.append(url.indexOf("?") < 0 ? '?' : '&').append(((Query) annotation).value())
                                .append('=').append(URLEncoder.encode(String.valueOf(args[i]), "UTF-8"));
                    }
                }
            }
            Type body = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            return (Call<Object>) () -> new SsResponse<>(get(url.toString(), body));
        });
    }

    private static Object get(String url, Type body) throws IOException {
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, body);
        }
    }
}
