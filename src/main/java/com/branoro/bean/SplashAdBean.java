package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.Page;
import com.drarezo.http.UnsafeOkHttpClient;
import com.drarezo.http.result.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the splash advert of the app platform (app/advert/startpage) and keeps it for the next
 * start: its picture in the cache file "next_splash_ad_pic_cache" and its link and time in the
 * preferences "ad_pref", which SplashActivity reads. No advert: the kept one is dropped.
 */
public class SplashAdBean {

    private static final int STAY_SECONDS = 3;

    private final Context context;

    public SplashAdBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public void updateHomeInfo() {
        MapSDK.provideMapRestClient(context).getStartPage()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result<Page>>() {
                    @Override
                    public void accept(Result<Page> result) throws Exception {
                        if (result.isSuccess()) {
                            save(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void save(Page page) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("ad_pref", Context.MODE_PRIVATE);
        File file = new File(FileUtil.getCachePath(context), "next_splash_ad_pic_cache");
        Page.Media media = page == null || page.getAdvertisement() == null || page.getAdvertisement().getMedias() == null
                || page.getAdvertisement().getMedias().isEmpty() ? null : page.getAdvertisement().getMedias().get(0);
        if (media == null || TextUtils.isEmpty(media.getUrl())) {
            file.delete();
            prefs.edit().remove("next_ad_link").remove("next_start_time").remove("next_expired_time").apply();
            return;
        }
        Request request = new Request.Builder().url(media.getUrl()).build();
        try (Response response = UnsafeOkHttpClient.getUnsafeOkHttpClientBuilder(context).build().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        prefs.edit()
                .putString("next_ad_link", media.getLink())
                .putLong("next_start_time", System.currentTimeMillis())
                .remove("next_expired_time")
                .putInt("next_stay_duration", STAY_SECONDS)
                .apply();
    }
}
