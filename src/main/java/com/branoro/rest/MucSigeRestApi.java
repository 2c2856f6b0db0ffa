/*
 * Builds one shared MucSigeClient on first use. It is backed by Retrofit over an OkHttp client
 * with map, Stetho and language network interceptors, a logging interceptor and a disk cache. Gson
 * parses responses with a custom deserializer for MucServerResult, and calls return RxJava 2
 * types.
 */
package com.branoro.rest;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.BuildConfig;
import com.branoro.ConnectApplication;
import com.branoro.bean.MucServerListBean;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.result.MucServerResult;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MucSigeRestApi {
    private static MucSigeClient client;
    /**
     * Lazy creation without locking; it needs ConnectApplication.getInstance to return the
     * application so its cache directory can be used.
     */
    public static MucSigeClient client(){
        if(client == null){
            client = provideRetrofit(ConnectApplication.getInstance()).create(MucSigeClient.class);
        }
        return client;
    }


    private static Retrofit provideRetrofit(final Context context) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        // BODY (debug builds only) logs full headers and bodies of every request and response.
        loggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // 10 * 1024 * 1024 = 10,485,760 bytes, kept under HttpCache in the app cache directory.
        int cacheSize = 10 * 1024 * 1024;
        File httpCacheDirectory = new File(context.getCacheDir(), "HttpCache");
        Cache cache = new Cache(httpCacheDirectory, cacheSize);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Network interceptors run only for requests that reach the network, in the order added:
        // map, Stetho, language. The logging interceptor is an application interceptor and also
        // sees responses served from the cache.
        builder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(loggingInterceptor)
                .cache(cache)
                .addNetworkInterceptor(new MamLanguageInterceptor());


        OkHttpClient client=builder. build();

        // host already ends with a slash, so url ends with two; the MucSigeClient paths begin with
        // a slash and replace the base path anyway.
        String host = "https://api.example/";
        String url = host + "/" ;
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(MucServerResult.class,new MucServerListBean.FileServerResultJsonDeserializer())
                .create();
        Retrofit retrofit=new Retrofit.Builder()
                .client(client)
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }
}
