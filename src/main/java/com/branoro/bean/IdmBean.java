/*
 * Fetches and caches a single sign-on ticket for the current user from the account server.
 * updateIdmToken refreshes at most once every two hours: it signs the account, decrypted password
 * and app key with an MD5 over the sorted parameters, calls the server through a fresh Retrofit
 * instance, and on a new ticket saves the whole response as JSON in ConfigBean. Every other path
 * answers the callback with the ticket last saved, read back by idmToken. Those paths include a
 * failed or ticketless response, a network error, or a call inside the two-hour window. The
 * refresh time is held only in memory, so each new process refreshes on its first call.
 */
package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.IdmRestClient;
import com.branoro.rest.result.IdmInfo;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 类描述：IDM业务
 */
public class IdmBean
{

    /**
     * Placed at both ends of the string that sign() hashes; changing it changes every signature.
     */
    private static final String SECRET = "YOUR_SIGN_SECRET";
    /**
     * 1000 × 60 × 60 × 2 = 7,200,000 ms, that is, two hours between refreshes.
     */
    private static final long IDM_TOKEN_TIMEOUT = 1000 * 60 * 60 * 2;
    /**
     * ConfigBean key holding the last successful response as JSON.
     */
    private static final String IDM_KEY = "user_idm";

    private static IdmBean idmBean;
    /**
     * Time of the last refresh that returned a ticket. Starting at 0 makes the first call in a
     * process always refresh.
     */
    private long idmUpdateTime = 0;

    public interface TgtCallBack
    {
        void onResult(String tgt);
    }

    private IdmBean()
    {
    }

    /**
     * Creates the instance lazily; the refresh time lives in this one instance.
     */
    public static IdmBean getInstance()
    {
        if (idmBean == null)
        {
            idmBean = new IdmBean();
        }
        return idmBean;
    }

    /**
     * 提供全局Retrofit2框架，方便框架重用
     */
    public static Retrofit provideRetrofit(Context context)
    {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // 请求中含有账号密码，不记录请求内容
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        // A new OkHttpClient and Retrofit are built on every call, so no client is shared between
        // requests.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // MapRestInterceptor, Stetho and MamLanguageInterceptor are network interceptors, while
        // the logger is added as an application interceptor.
        builder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(logging)
                .addNetworkInterceptor(new MamLanguageInterceptor());
        OkHttpClient client = builder.build();

        // The base address is taken from the application's host at call time, with "/muc-api/"
        // appended.
        String baseUrl = CommonApplication.getAppContext().getHost() + "/muc-api/";
        Retrofit webServices = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return webServices;
    }

    /**
     * 获取IDM Token，如果有缓存则使用缓存
     * 有使用缓存时间间隔，当间隔大于IDM_TOKEN_TIMEOUT时，重新获取一次Token
     *
     * @param callBack 返回Token值
     */
    public void updateIdmToken(final TgtCallBack callBack)
    {
        MLog.d("updateIdmToken");
        final long currentTime = System.currentTimeMillis();
        // Example: a last refresh at 0 lets any current time pass. A refresh 90 minutes ago
        // (5,400,000 ms) is below 7,200,000, so the cached ticket is returned instead.
        if (currentTime - idmUpdateTime >= IDM_TOKEN_TIMEOUT)
        {
            // Subscribed on an I/O thread with no observeOn, so callbacks from this branch run on
            // that background thread. The cached branch below calls back on the caller's thread.
            provideRetrofit(CommonApplication.getAppContext()).create(IdmRestClient.class)
                    .getIDMSingleSignOnInfo(packIdmParams()).doOnNext(new Consumer<IdmInfo>()
            {
                @Override
                public void accept(IdmInfo idmInfo) throws Exception
                {
                    // A non-success response leaves idmUpdateTime unchanged, so the next call
                    // tries the server again.
                    if (!idmInfo.isSuccess())
                    {
                        MLog.d("updateIdmToken:\u8bf7\u6c42\u5931\u8d25");
                        if (callBack != null)
                        {
                            callBack.onResult(idmToken());
                        }
                    }
                    else
                    {
                        MLog.d("updateIdmToken:" + idmInfo.getStatusCode());
                        if (!TextUtils.isEmpty(idmInfo.getSiamtgt()))
                        {
                            MLog.d("updateIdmToken:\u8fd4\u56de\u65b0\u7684\u65b0\u7684tgt");
                            // The two-hour window restarts from when the request began, not from
                            // when it finished.
                            idmUpdateTime = currentTime;
                            if (callBack != null)
                            {
                                // The caller gets the new ticket before it is persisted.
                                callBack.onResult(idmInfo.getSiamtgt());
                            }
                            // The saved record carries the time it was stored.
                            idmInfo.setTimeStamp(System.currentTimeMillis());
                            ConfigBean.getInstance().config(IDM_KEY, new Gson().toJson(idmInfo));
                        }
                        else
                        {
                            MLog.d("updateIdmToken:\u6ca1\u6709\u8fd4\u56de\u65b0\u7684tgt");
                            if (callBack != null)
                            {
                                callBack.onResult(idmToken());
                            }
                        }
                        //密码过期错误
                        if (idmInfo.getStatusCode() == 3)
                        {
                            MLog.d("updateIdmToken:IDM\u5bc6\u7801\u8fc7\u671f");
                        }
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<IdmInfo>()
                    {
                        // Empty because all handling happens in doOnNext.
                        @Override
                        public void accept(IdmInfo tokenResult) throws Exception
                        {
                        }
                    }, new Consumer<Throwable>()
                    {
                        // Reached on network or parse errors, and also when doOnNext throws; it
                        // answers with the cached ticket.
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            MLog.d("updateIdmToken:\u8bf7\u6c42\u5f02\u5e38");
                            if (callBack != null)
                            {
                                callBack.onResult(idmToken());
                            }
                        }
                    });
        }
        else
        {
            MLog.d("updateIdmToken:\u6ca1\u6709\u8d85\u8fc72\u5c0f\u65f6\uff0c\u4f7f\u7528\u7f13\u5b58");
            if (callBack != null)
            {
                callBack.onResult(idmToken());
            }
        }
    }

    /**
     * Returns the ticket from the last saved response, or an empty string when none is stored or
     * it cannot be parsed.
     */
    public String idmToken()
    {
        IdmInfo lastInfo = lastIdmInfo();
        return lastInfo != null ? lastInfo.getSiamtgt() : "";
    }

    /**
     * Reads back the JSON saved under IDM_KEY. An empty entry gives null, and any read or parse
     * error is logged and also gives null.
     */
    public static IdmInfo lastIdmInfo()
    {
        try
        {
            String idmText = ConfigBean.getInstance().get(IDM_KEY);
            if (!TextUtils.isEmpty(idmText))
            {
                return new Gson().fromJson(idmText, IdmInfo.class);
            }
        }
        catch (Exception e)
        {
            MLog.e(e);
        }
        return null;
    }

    //打包IDM相关参数
    private Map<String, String> packIdmParams()
    {
        // A TreeMap iterates in key order, so sign() sees account, appKey and password
        // alphabetically, whatever the insertion order.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("account", MapSDK.getUid());
        // The password is kept encrypted in ConfigBean and decrypted only for this request.
        String password = ConfigBean.getInstance().get("user_password");
        params.put("password", AlgorithmUtil.MdCipher.decryptString(password));
        params.put("appKey", MapSDK.getBaseAppKey());
        // The signature is computed before "sign" is put into the map, so it covers only the three
        // other entries.
        params.put("sign", sign(params));
        return params;
    }

    //对参数排序后，进行MD5签名
    private String sign(Map<String, String> params)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(SECRET);
        // Example: account=u1, appKey=k, password=p hashes SECRET + "accountu1appKeykpasswordp" +
        // SECRET. An entry with an empty key or value is left out of the string, though it is
        // still sent.
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
            {
                builder.append(entry.getKey()).append(entry.getValue());
            }
        }
        builder.append(SECRET);
        return AlgorithmUtil.MD5.toMD5(builder.toString());
    }

}
