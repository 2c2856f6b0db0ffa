package com.branoro.news.bean;

import android.content.Context;

import com.branoro.news.R;
import com.branoro.news.rest.NewsFileRestClient;
import com.branoro.news.rest.NewsRestClient;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The news module's servers. */
public class NewsBean {
    private static NewsBean instance;

    private final Context context;
    private NewsRestClient restClient;
    private NewsFileRestClient fileRestClient;

    private NewsBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NewsBean getInstance(Context context) {
        if (instance == null) {
            instance = new NewsBean(context);
        }
        return instance;
    }

    private static Retrofit retrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public synchronized NewsRestClient getRestClient() {
        if (restClient == null) {
            restClient = retrofit(context.getString(R.string.base_url)).create(NewsRestClient.class);
        }
        return restClient;
    }

    public synchronized NewsFileRestClient getFileRestClient() {
        if (fileRestClient == null) {
            fileRestClient = retrofit(context.getString(R.string.news_file_trans_url)).create(NewsFileRestClient.class);
        }
        return fileRestClient;
    }
}
