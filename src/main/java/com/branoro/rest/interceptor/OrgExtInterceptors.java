package com.branoro.rest.interceptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Interceptors the app adds to the org directory's client (Organization.addRestInterceptos),
 * before the client is made.
 */
public final class OrgExtInterceptors {

    private static final List<Interceptor> INTERCEPTORS = new ArrayList<>();

    private OrgExtInterceptors() {
    }

    public static synchronized void add(Interceptor interceptor) {
        INTERCEPTORS.add(interceptor);
    }

    public static synchronized List<Interceptor> get() {
        return new ArrayList<>(INTERCEPTORS);
    }
}
