package com.drarezo.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A network interceptor that lets a response be cached for as long as its request's
 * Cache-Control asks (max-age), when the server says nothing about caching itself.
 */
public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String requestCache = request.cacheControl().toString();
        if (response.header("Cache-Control") == null && requestCache.length() > 0) {
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", requestCache)
                    .build();
        }
        return response;
    }
}
