package com.branoro.schedule.bean;

import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.ScheduleRestClientNew;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The schedule module's calendar service (R.string.schedule_base_url), called with the user's access token. */
public class ScheduleBeanNew {
    private static ScheduleBeanNew instance;

    private ScheduleRestClientNew restClient;

    public static synchronized ScheduleBeanNew getInstance() {
        if (instance == null) {
            instance = new ScheduleBeanNew();
        }
        return instance;
    }

    public synchronized ScheduleRestClientNew getRestClient() {
        if (restClient == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            String token = CommonApplication.getApp().getAccessToken();
                            Request.Builder builder = chain.request().newBuilder();
                            if (!TextUtils.isEmpty(token)) {
                                builder.header("accessToken", token);
                            }
                            return chain.proceed(builder.build());
                        }
                    })
                    .build();
            restClient = new Retrofit.Builder()
                    .baseUrl(CommonApplication.getApp().getString(R.string.schedule_base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ScheduleRestClientNew.class);
        }
        return restClient;
    }
}
