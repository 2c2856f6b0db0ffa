/*
 * Provides one process-wide CocoBean and, through it, a lazily built Retrofit client for the
 * calendar sort service. getInstance creates the instance once. On its first call,
 * getCocoRestClient builds the OkHttp client, a Gson with a custom IMMessage deserializer and the
 * Retrofit proxy, and later calls return the cached proxy.
 */
package com.solrorix.dc.coco;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.bean.ContactBean;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.IMMessageJsonDeserializer;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CocoBean {
    private static CocoBean contactBean;
    CocoRestClient cocoRestClient;
    private static final String COCO_HOST="https://coco-test.example/";

    private CocoBean(Context context){
    }
    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two racing first callers from both constructing it. Only the first call's
     * context reaches the constructor; later calls return the existing instance.
     */
    public static CocoBean getInstance(Context context){
        if(contactBean==null){
            synchronized (ContactBean.class){
                if(contactBean==null){
                    contactBean=new CocoBean(context);
                }
            }
        }
        return contactBean;
    }

    /**
     * Synchronized so that concurrent first calls build a single client; the proxy is cached in
     * cocoRestClient and reused after that.
     */
    public synchronized CocoRestClient getCocoRestClient(){
        if(cocoRestClient==null){
            HttpLoggingInterceptor LogInterceptor = new HttpLoggingInterceptor();
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new MapRestInterceptor())
                    .addNetworkInterceptor(new StethoInterceptor())
                    .addInterceptor(LogInterceptor)
                    .build();
            GsonBuilder gsonBuilder =    new GsonBuilder();
            // Any IMMessage values in a response are parsed by IMMessageJsonDeserializer instead
            // of by Gson's default reflection.
            gsonBuilder.registerTypeAdapter(IMMessage.class, new IMMessageJsonDeserializer());
            Gson gson = gsonBuilder.create();
            String host="https://coco.example/";
            Retrofit retrofit  = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(host)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            cocoRestClient=retrofit.create(CocoRestClient.class);
        }
        return cocoRestClient;
    }
}
