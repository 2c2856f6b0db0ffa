/*
 * Resolves the device's current position into a street address through a reverse-geocoding web
 * service and hands the result to a caller's callback. One process-wide instance, created by
 * getInstance, holds Retrofit clients that share the OkHttp setup from createHttpClient.
 * location() chooses providers and registers a single listener for updates every 5 seconds. On its
 * first fix, that listener maps the app language to a request language, queries the geocoder off
 * the main thread and reports the first formatted address, or onFail, on the main thread. The
 * callback and location manager are kept in fields, so a later call to location() also replaces
 * the callback seen by any listener still registered.
 */
package com.branoro.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.BuildConfig;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.rest.GoogleMapClient;
import com.branoro.rest.result.GoogleMapResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoogleMapBean {


    /**
     * Kept from the first getInstance call and used later to reach the location service.
     */
    private Context mContext;

    private GoogleMapClient googleMapClient;
    /**
     * A second client with the same interface and HTTP setup, but a different base address.
     */
    private GoogleMapClient gaoDeMapClient;
    private static GoogleMapBean sInstance;

    private LocationManager locationManager;
    private LocationOnceCallBack mCallback;
    private String provider;
    private LocationListener locationListener;

    /**
     * Each Retrofit client gets its own OkHttpClient from createHttpClient, Gson for bodies and
     * RxJava 2 adapters, so interface methods return Observables.
     */
    private GoogleMapBean(Context context) {
        mContext = context;
        googleMapClient = new Retrofit.Builder()
                .client(createHttpClient())
                .baseUrl("https://maps.google.cn/maps/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(GoogleMapClient.class);

        gaoDeMapClient = new Retrofit.Builder()
                .client(createHttpClient())
                .baseUrl("http://restapi.amap.com/v3/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(GoogleMapClient.class);

    }


    /**
     * Creates the instance lazily. The context passed on the first call is kept for the instance's
     * lifetime, and contexts passed on later calls are ignored.
     */
    public static GoogleMapBean getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleMapBean(context);
        }

        return sInstance;
    }



    private OkHttpClient createHttpClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only in debug builds; release builds log
        // nothing.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Requests give up after a 30-second read timeout; the interceptors below are network
        // interceptors and run in the order they are added.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .addNetworkInterceptor(logging)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request build = chain.request().newBuilder()
                                .addHeader("Content-Type", "application/json")
                                .build();
                        return chain.proceed(build);
                    }
                });

        return builder.build();
    }




    /**
     * Lint's permission check is silenced here, so callers must already hold location permission;
     * without it the request calls throw SecurityException.
     */
    @SuppressLint("MissingPermission")
    public void location(LocationOnceCallBack callback){
        // Kept in a field because the listener reads it when a fix arrives, not when location() is
        // called.
        mCallback = callback;
        locationManager = (LocationManager) mContext.getSystemService(mContext.LOCATION_SERVICE);

        Criteria criteria = new Criteria();

        criteria.setAccuracy(Criteria.ACCURACY_FINE);//设置为高精度
        criteria.setAltitudeRequired(false);//不提供海拔信息
        criteria.setBearingRequired(false);//不提供方位信息
        criteria.setCostAllowed(true);//可以有费用
        criteria.setPowerRequirement(Criteria.POWER_LOW);//低功耗
        // With enabledOnly set to true, only enabled providers are considered. A null result means
        // none fits, which is why registration below checks for it.
        provider = locationManager.getBestProvider(criteria, true);


        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                // Without a callback no geocoding request is made.
                if(mCallback != null){
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    try{
                        // Maps the app language to the geocoder's language code: Chinese gives
                        // "zh-CN", Japanese gives "ja", and the stored values "vi_VN" and "id_ID"
                        // give "vi" and "id". Anything else, such as "fr", falls back to "en".
                        String laguage = LocaleHelper.getLanguage(CommonApplication.getAppContext());
                        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), laguage)) {
                            laguage = "zh-CN";
                        }else if (TextUtils.equals(Locale.JAPAN.getLanguage(), laguage)) {
                            laguage = "ja";
                        }else if (TextUtils.equals("vi_VN", laguage)) {
                            laguage = "vi";
                        }else if (TextUtils.equals("id_ID", laguage)) {
                            laguage = "id";
                        }else {
                            laguage = "en";
                        }
                        // Coordinates are sent as "latitude,longitude", for example 31.23,121.47.
                        Observable<GoogleMapResult> googleMapResultObservable = googleMapClient.getLocation(laguage,latitude + "," + longitude);

                        // The request runs on an I/O thread and its result is delivered on the
                        // main thread, so callbacks may update UI.
                        googleMapResultObservable.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {

                                        mCallback.onFail();
                                    }
                                })
                                .subscribe(new Consumer<GoogleMapResult>() {
                                    @Override
                                    public void accept(GoogleMapResult googleMapResult) throws Exception {
                                        // Only the first result's formatted address is used. A
                                        // null response or an empty result list is reported as a
                                        // failure.
                                        if(googleMapResult != null && googleMapResult.getResults() != null
                                                && !googleMapResult.getResults().isEmpty()){
                                            GoogleMapResult.ResultsBean resultsBean = googleMapResult.getResults().get(0);
                                            String address = resultsBean.getFormatted_address();
                                            // Longitude comes before latitude in the callback, and
                                            // the five trailing text fields are always empty on
                                            // this path.
                                            mCallback.onResult(longitude, latitude, address, "", "", "", "", "");

                                        }else{
                                            mCallback.onFail();
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                    }
                                });
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        // This runs once the request has only been started, not finished, so the
                        // listener is dropped after the first fix from whichever provider delivers
                        // it. removeUpdates clears it from every provider it was registered with.
                        locationManager.removeUpdates(this);
                    }
                }

            }



            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            // If any provider this listener is on gets disabled, all updates stop and failure is
            // reported, even if another provider could still deliver a fix.
            @Override
            public void onProviderDisabled(String s) {
                //定位失败回调函数
                locationManager.removeUpdates(this);
                if(mCallback != null){
                    mCallback.onFail();
                }

            }
        };
        // The same listener is registered with the best provider, if there is one, and then with
        // the network and GPS providers. Each uses 5000 ms intervals and no minimum distance, so
        // the first fix from any of them wins.
        if (provider != null) {
            locationManager.requestLocationUpdates(provider, 5000, 0, locationListener);
        }

        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, locationListener);

        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);

    }



    /**
     * Receives either onResult with the position and address, or onFail.
     */
    public interface LocationOnceCallBack {
        void onResult(double longitude, double latitude, String address, String st, String lang, String cityCn, String cityZh, String cityEn);
        void onFail();
    }
}
