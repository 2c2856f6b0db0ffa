/*
 * Builds one shared TalkBarClient proxy for the TalkBar API. client(Context) calls provideRetrofit
 * once, caches the created proxy and returns it on every later call. The setup matches the
 * service-post client, except that it uses the default logger, the DcMapRestInterceptor network
 * interceptor and the "talkbar_api_host" server list entry. Responses are parsed by Gson, with a
 * custom deserializer for MucServerResult.
 */
package com.branoro.rest;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.BuildConfig;
import com.branoro.bean.MucServerListBean;
import com.branoro.rest.result.MucServerResult;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @Description TalkBar接口
 */

public class TalkBarRestApi {

    /**
     * Set on the first client call and never cleared here.
     */
    private static TalkBarClient talkBarClient;


    private static Retrofit provideRetrofit(Context mContext) {
        // Uses the logging interceptor's default logger rather than a custom one.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(logging)
                .addNetworkInterceptor(new DcMapRestInterceptor());
        OkHttpClient okHttpClient = builder.build();

        String hostFile;

        // The host is looked up by the "talkbar_api_host" key.
        hostFile = MucServerListBean.getValueUrl("talkbar_api_host");

        if (!hostFile.endsWith(File.separator)) {
            hostFile += File.separator;
        }

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(MucServerResult.class, new MucServerListBean.FileServerResultJsonDeserializer())
                .create();

        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(hostFile)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static TalkBarClient client(Context mContext) {
        // Built lazily with no locking; later calls reuse this proxy.
        if (talkBarClient == null) {
            talkBarClient = provideRetrofit(mContext).create(TalkBarClient.class);
        }
        return talkBarClient;
    }


}
