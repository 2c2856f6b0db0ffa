package com.framework.download.internal;

import android.content.Context;

import com.framework.download.DownloadConfig;
import com.framework.download.HttpClient;
import com.framework.download.core.DefaultExecutorSupplier;
import com.framework.download.core.ExecutorSupplier;
import com.framework.download.database.AppDbHelper;
import com.framework.download.database.DbHelper;
import com.framework.download.httpclient.DefaultHttpClient;

/**
 * The engine's parts, set up by DownloadManager.initialize: request defaults, the HTTP client,
 * the records of downloads and the threads.
 */
public final class ComponentHolder {

    private static final ComponentHolder INSTANCE = new ComponentHolder();

    private int readTimeout = 20_000;
    private int connectTimeout = 20_000;
    private String userAgent;
    private HttpClient httpClient = new DefaultHttpClient();
    private DbHelper dbHelper;
    private final ExecutorSupplier executorSupplier = new DefaultExecutorSupplier();

    private ComponentHolder() {
    }

    public static ComponentHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context context, DownloadConfig config) {
        readTimeout = config.getReadTimeout();
        connectTimeout = config.getConnectTimeout();
        userAgent = config.getUserAgent();
        dbHelper = new AppDbHelper(context.getApplicationContext());
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public HttpClient getHttpClient() {
        return httpClient.clone();
    }

    /**
     * Null until initialize; downloads then keep no records (and resume from the partial file).
     */
    public DbHelper getDbHelper() {
        return dbHelper;
    }

    public ExecutorSupplier getExecutorSupplier() {
        return executorSupplier;
    }
}
