package com.branoro.luckymoney.bean;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.rest.LMRestClient;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The lucky money module: its server, its requests' parameters and status texts, the wallet. */
public class LMBean {
    private static LMBean instance;

    private final Context context;
    private LMRestClient restClient;

    private LMBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LMBean getInstance(Context context) {
        if (instance == null) {
            instance = new LMBean(context);
        }
        return instance;
    }

    /** The server, called with the user's access token. */
    public synchronized LMRestClient getRestClient() {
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
                    .baseUrl(context.getString(R.string.lm_base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(LMRestClient.class);
        }
        return restClient;
    }

    /** A request's set fields as its parameters, by name. */
    public TreeMap<String, String> createTreeMap(Object request) {
        TreeMap<String, String> map = new TreeMap<>();
        for (Field field : request.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(request);
                if (value != null) {
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    /** Packets are paid through the wallet's pay page (redpack/pay) and grabbed through redpack/rob. */
    public boolean useNewPay() {
        return true;
    }

    /** The status texts by code. */
    public Map<Integer, String> getStatuscodeMap() {
        Map<Integer, String> map = new HashMap<>();
        int[] codes = context.getResources().getIntArray(R.array.lm_status_codes);
        LMRestHandlerBean handler = LMRestHandlerBean.getInstance(context);
        for (int code : codes) {
            map.put(code, handler.getStatusMsg(code));
        }
        return map;
    }

    /** Opens the wallet (its H5 home page). */
    public void openWallet() {
        WebHelper.intent(context).url(context.getString(R.string.lm_wallet_url)).from(From.WEB_WALLET).start();
    }
}
