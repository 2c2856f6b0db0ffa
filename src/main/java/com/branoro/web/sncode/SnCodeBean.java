package com.branoro.web.sncode;

import android.content.Context;

import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.web.sncode.rest.result.SnRequestResult;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The appliance SN check of the sale pages, on the app platform's server: the named method
 * (checkSN) for a code and a user.
 */
public class SnCodeBean {

    private static SnCodeBean instance;
    private SnRestClient client;

    public interface SnRestClient {
        @GET("sncode")
        Observable<SnRequestResult> getSn(@Query("method") String method, @Query("sn") String sn,
                                          @Query("userId") String userId);
    }

    private SnCodeBean() {
    }

    public static synchronized SnCodeBean instance() {
        if (instance == null) {
            instance = new SnCodeBean();
        }
        return instance;
    }

    public synchronized SnRestClient getClient(Context context) {
        if (client == null) {
            client = new Retrofit.Builder()
                    .client(new OkHttpClient.Builder().addNetworkInterceptor(new MapRestInterceptor()).build())
                    .baseUrl(URL.ROOT_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(SnRestClient.class);
        }
        return client;
    }
}
