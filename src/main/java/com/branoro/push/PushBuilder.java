/*
 * Collects push configuration: the Aliyun app key and master secret given to the constructor, plus
 * an optional root URL and Xiaomi id and key set through chained calls. PushRestBean reads it back
 * through the getters, using getRootUrl for the REST base URL and getAuthorization for the Basic
 * header on each request.
 */
package com.branoro.push;

import android.content.Context;

import com.branoro.common.sdk.log.MLog;

public class PushBuilder {
    private Context context;
    /**
     * Push域名
     */
    private String rootUrl;
    /**
     * 阿里云appkey
     */
    private String base_appkey;
    /**
     * 阿里云mastersecret
     */
    private String master_secret;
    /**
     * 小米appid
     */
    private String mi_appid;
    /**
     * 小米appkey
     */
    private String mi_appkey;
    /**
     * base_appkey:master_secret，用于Basic认证
     */
    private String authorization;


    /**
     * Nothing in this class reassigns it, so getRomType always returns ALIYUN and the bind
     * request's model is "ALIYUN".
     */
    private RomType romType = RomType.ALIYUN;

    public PushBuilder(Context context, String base_appkey, String master_secret) {
        this.context = context;
        this.base_appkey = base_appkey;
        this.master_secret = master_secret;
        // Built once here as "appkey:secret"; PushRestBean Base64-encodes it into the Basic
        // Authorization header.
        this.authorization = base_appkey + ":" + master_secret;
    }

    public PushBuilder rootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
        return this;
    }

    public PushBuilder miPush(String mi_appid, String mi_appkey) {
        this.mi_appid = mi_appid;
        this.mi_appkey = mi_appkey;
        return this;
    }

    /**
     * Only logs the ROM type; no registration happens here.
     */
    public void init() {
        MLog.d("Push rom type: " + romType);
    }

    /**
     * Masks master_secret and authorization with *** because PushRestBean logs this string after
     * each bind attempt.
     */
    @Override
    public String toString() {
        return "PushBuilder{" +
                "rootUrl='" + rootUrl + '\'' +
                ", base_appkey='" + base_appkey + '\'' +
                ", master_secret='***'" +
                ", mi_appid='" + mi_appid + '\'' +
                ", mi_appkey='" + mi_appkey + '\'' +
                ", authorization='***'" +
                '}';
    }

    public Context getContext() {
        return context;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public String getBase_appkey() {
        return base_appkey;
    }

    public String getMaster_secret() {
        return master_secret;
    }

    public String getMi_appid() {
        return mi_appid;
    }

    public String getMi_appkey() {
        return mi_appkey;
    }

    public String getAuthorization() {
        return authorization;
    }

    public RomType getRomType() {
        return romType;
    }
}
