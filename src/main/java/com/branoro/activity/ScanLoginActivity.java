/*
 * Confirms or cancels a QR-code login for the session named by the "uuid" Intent extra. onCreate
 * builds a Retrofit client and at once calls qrcodeRequest, which exchanges the uuid for a token
 * kept in a field. The login and cancel buttons then send both uuid and token to the server. Each
 * request runs on an IO thread, reports back on the main thread and joins one CompositeDisposable
 * that onDestroy clears. A successful login, any cancel outcome and a failed initial request close
 * the screen; a failed login keeps it open for another try.
 */
package com.branoro.activity;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.drarezo.http.result.Result;
import com.branoro.bean.ToastBean;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.MasScanLoginClient;
import com.branoro.rest.result.MasScanLoginResult;
import com.branoro.utils.BuildConfigHelper;
import com.solrorix.dc.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 二维码登录 界面及交互
 *
 */
public class ScanLoginActivity extends BaseActivity {

    /**
     * Session id from the Intent; it is sent with all three requests.
     */
    private String uuid;
    /**
     * Stays null until qrcodeRequest succeeds. Login and cancel send whatever value it holds when
     * the button is pressed.
     */
    private String token;
    private MasScanLoginClient masScanLoginClient;
    /**
     * Holds every request subscription so onDestroy can drop them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    // 错误已在 doOnError 中处理
    private final Consumer<Throwable> handledError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mas_scan_login);
        uuid = getIntent().getStringExtra("uuid");

        ButterKnife.bind(this);
        getCustomActionBar().setTitle(R.string.scan_login_title);
        // The client has to exist before qrcodeRequest uses it on the next line.
        initClient();

        qrcodeRequest();
    }

    @Override
    protected void onDestroy() {
        // clear disposes pending requests, so their main-thread callbacks never run after the
        // activity is gone.
        disposables.clear();
        super.onDestroy();
    }


    @OnClick(R.id.btn_mas_scan_login)
    public void clickLogin() {
        // The request body is a string map holding the session uuid and the token obtained by
        // qrcodeRequest.
        Map<String,String> map = new HashMap<>();
        map.put("uuid",uuid);
        map.put("token",token);
        showLoading();
        disposables.add(masScanLoginClient.qrcodeLogin(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        ToastBean.getInstance().showToast(R.string.scan_login_request_failed);
                    }
                })
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        hideLoading();
                        // A null result counts as a failure and shows the generic message. A
                        // server rejection shows the server's own message and leaves the screen
                        // open.
                        if (result != null && result.isSuccess()){
                            ToastBean.getInstance().showToast(R.string.scan_login_grant_success);
                            finish();
                        }else {
                            ToastBean.getInstance().showToast(result != null ? result.getMsg() : getString(R.string.scan_login_request_failed));
                        }
                    }
                }, handledError));
    }


    /**
     * 取消扫码登录
     */
    @OnClick(R.id.btn_mas_scan_login_cancel)
    public void clickLoginCancel() {
        Map<String,String> map = new HashMap<>();
        map.put("uuid",uuid);
        map.put("token",token);
        showLoading();
        disposables.add(masScanLoginClient.qrcodeCancel(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        ToastBean.getInstance().showToast(R.string.scan_login_request_failed);
                        finish();
                    }
                })
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        hideLoading();
                        // Cancel closes the screen whether or not the server accepted it; a toast
                        // appears only on failure.
                        if (result == null || !result.isSuccess()){
                            ToastBean.getInstance().showToast(result != null ? result.getMsg() : getString(R.string.scan_login_request_failed));
                        }
                        finish();
                    }
                }, handledError));

    }

    private void qrcodeRequest() {
        Map<String,String> map = new HashMap<>();
        map.put("uuid",uuid);
        showLoading();
        // Started from onCreate; both buttons need the token it stores.
        disposables.add(masScanLoginClient.qrcodeRequest(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        ToastBean.getInstance().showToast(R.string.scan_login_request_failed);
                        finish();
                    }
                })
                .subscribe(new Consumer<Result<MasScanLoginResult>>() {
                    @Override
                    public void accept(Result<MasScanLoginResult> masScanLoginResult) throws Exception {
                        hideLoading();
                        if (masScanLoginResult != null && masScanLoginResult.isSuccess()){
                            // On success the token from the response data is kept for the later
                            // login or cancel call, and the screen stays open for the user's
                            // choice.
                            token = masScanLoginResult.getData().getToken();
                        }else {
                            // Whether the result is null or rejected, the screen closes after the
                            // toast.
                            ToastBean.getInstance().showToast(masScanLoginResult != null ? masScanLoginResult.getMsg() : getString(R.string.scan_login_request_failed));
                            finish();
                        }
                    }
                }, handledError));
    }

    /**
     * ==================================================================================
     * 初始化的方法开始
     * ==================================================================================
     */
    private void initClient() {
        masScanLoginClient = provideRetrofit().create(MasScanLoginClient.class);
    }
    /**
     * Builds a separate OkHttp and Retrofit client for this screen. The logging interceptor is an
     * application interceptor, while the others run around each network call. The base URL comes
     * from the MAS_SCAN_LOGIN_URL build setting, and Retrofit rejects one whose path does not end
     * in a slash. Responses are parsed with Gson and calls are returned as RxJava 2 types.
     */
    private Retrofit provideRetrofit() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // 请求体中带有 token，只记录基本信息
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(logging).addNetworkInterceptor(new MamLanguageInterceptor());
        OkHttpClient client = builder.build();

        String baseUrl = BuildConfigHelper.string("MAS_SCAN_LOGIN_URL");

        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
    }
}
