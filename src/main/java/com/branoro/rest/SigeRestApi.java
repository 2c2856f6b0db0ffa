/*
 * Builds one shared SigeClient proxy for the service-post API. sigeClient(Context) creates it
 * through provideRetrofit on its first call and returns the same instance after that, so the base
 * URL, interceptors and Gson setup are fixed at that first call. Each request passes through the
 * logging interceptor, then through the Stetho and SigeInterceptor network interceptors in the
 * order they were added. Responses are parsed by Gson, with a custom deserializer registered for
 * MucServerResult.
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
 * @Description 服务岗
 */

public class SigeRestApi {

    /**
     * Stays null until the first sigeClient call and is never reset in this class, so a later
     * change to the configured host does not reach it.
     */
    private static SigeClient sigeClient;

    private static Retrofit provideRetrofit(Context mContext) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());
        // Full bodies are logged only in debug builds; release builds log nothing.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(logging)
                .addNetworkInterceptor(new SigeInterceptor());
        OkHttpClient okHttpClient = builder.build();

        String hostFile;

        // The base URL is read from the server list entry keyed "sige_api".
        hostFile = MucServerListBean.getValueUrl("sige_api");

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

    public static SigeClient sigeClient(Context mContext) {
        // Checked without locking, so the proxy is built lazily on the first call.
        if (sigeClient == null) {
            sigeClient = provideRetrofit(mContext).create(SigeClient.class);
        }
        return sigeClient;
    }
}
