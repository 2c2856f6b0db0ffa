/*
 * Builds the Retrofit setup for the MAM API and keeps one service proxy made from it.
 * provideRetrofit assembles an OkHttp client from three network interceptors and a logging
 * interceptor. The logging level follows the app's debuggable flag. It then binds that client to
 * the mam-api base URL, with Gson conversion and RxJava2 call adaptation. provideMamServerClient
 * creates the MamServerClient proxy from that Retrofit on first use and hands back the same proxy
 * afterwards.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.drarezo.http.UnsafeOkHttpClient;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.MamServerClient;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MamServerListBean {
    private static  MamServerClient mamServerClient;

    public static Retrofit provideRetrofit(Context context){

        HttpLoggingInterceptor loggingInterceptor=new HttpLoggingInterceptor();
        // Bodies are logged only when the installed app carries FLAG_DEBUGGABLE; otherwise the
        // level is NONE and nothing is logged.
        loggingInterceptor.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        // Logging is registered as an application interceptor while the other three are network
        // interceptors, so it sees each call once rather than each network hop.
        builder.addNetworkInterceptor(
                new MapRestInterceptor()).
                addNetworkInterceptor(new StethoInterceptor()).addInterceptor(
                loggingInterceptor).addNetworkInterceptor(new MamLanguageInterceptor());
        OkHttpClient client=builder.build();

        String mam_host= "https://api.host.example/";
        String mam_server=mam_host+"/mam-api/";

        Retrofit retrofit=new Retrofit.Builder().
                client(client).
                baseUrl(mam_server).
                addConverterFactory(GsonConverterFactory.create()).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                build();
        return retrofit;
    }

    public static MamServerClient provideMamServerClient(Context context){
        // The context of the first call fixes the logging level for the cached proxy; later calls
        // skip provideRetrofit and ignore their context.
        if(mamServerClient==null){
            mamServerClient= provideRetrofit(context).create(MamServerClient.class);
        }
       return mamServerClient;
    }
}
