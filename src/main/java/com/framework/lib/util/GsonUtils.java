package com.framework.lib.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * One shared Gson for response bodies. The transport objects a response model carries beside its
 * JSON fields (the HTTP response, a failure) are never in the JSON, so Gson leaves them out
 * rather than reflect over their internals.
 */
public final class GsonUtils {

    private static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    Class<?> type = f.getDeclaredClass();
                    return Response.class.isAssignableFrom(type) || Throwable.class.isAssignableFrom(type);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private GsonUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static <T> T fromJson(Reader reader, Type type) {
        return GSON.fromJson(reader, type);
    }
}
