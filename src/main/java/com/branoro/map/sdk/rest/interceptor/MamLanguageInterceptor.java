package com.branoro.map.sdk.rest.interceptor;

import com.branoro.map.sdk.MapSDK;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the platform the app's language (Accept-Language), so its texts come in that language.
 */
public class MamLanguageInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Locale locale = MapSDK.getContext() == null ? Locale.getDefault() : MapSDK.getLocale();
        return chain.proceed(chain.request().newBuilder()
                .header("Accept-Language", locale.toString().replace('_', '-'))
                .build());
    }
}
