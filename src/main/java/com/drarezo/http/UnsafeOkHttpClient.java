package com.drarezo.http;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * OkHttp clients for the app's own servers, which may use certificates of their own: the builder
 * accepts any certificate and host name, as its name says.
 */
public final class UnsafeOkHttpClient {

    private static final long CACHE_SIZE = 10L * 1024 * 1024;

    private UnsafeOkHttpClient() {
    }

    @SuppressLint({"TrustAllX509TrustManager", "BadHostnameVerifier"})
    public static OkHttpClient.Builder getUnsafeOkHttpClientBuilder(Context context) {
        final X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return builder;
    }

    /** Gives the client a 10 MB HTTP cache in dir, or in the app's cache folder when dir is null. */
    public static void setCache(Context context, OkHttpClient.Builder builder, File dir) {
        File cacheDir = dir != null ? dir : new File(context.getCacheDir(), "http");
        builder.cache(new Cache(cacheDir, CACHE_SIZE));
    }
}
