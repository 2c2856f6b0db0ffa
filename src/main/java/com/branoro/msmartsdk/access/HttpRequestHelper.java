/*
 * Builds one cloud HTTP request through a chain of setters, sends it, and hands back the response
 * text either as a Bundle or through a callback. The constructor fixes the address and the shared
 * query parameters. Setters record options and per-field encryption tables. build() then adds the
 * session, app id and client type parameters, writes the JSON body and query parameters with the
 * listed fields encrypted, and attaches a CA certificate under HTTPS. executeSync or executeAsync
 * submits through RequestContext and decrypts the response fields named in the decode table.
 * Setters must run before build(), and build() before either execute method.
 */
package com.branoro.msmartsdk.access;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.request.RequestContext;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.network.http.HttpResultResolver;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper{
    public static final byte METHOD_GET = 0;
    public static final byte METHOD_POST = 1;
    /**
     * Shared by every instance; SimpleDateFormat is not thread-safe, so getTimestamp locks on it.
     * The pattern yields 14 digits, year down to second, in the device's default time zone.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    private static final String TAG = HttpRequestHelper.class.getSimpleName();

    private HttpRequest request;
    /**
     * Stays at the plain POST code 1 even under HTTPS; the HTTPS codes are chosen only when
     * setMethod is called.
     */
    private byte method = METHOD_POST;
    private boolean isSessionRequired = true;
    private boolean isAppIdRequired;
    private  boolean needClientType = false;
    private String mCustomizeSession;
    private String mCustomizeDataKey;

    private Map<String, Object> mBodyData;//body数据
    /**
     * Maps a body field name to the key type and key text used to encrypt it; adding the same name
     * again replaces the earlier entry.
     */
    private Map<String, Map.Entry<SecurityKeyType, String>> mBodyDataAESEncodeTable;//使用加密的参数key列表


    public static final String KEY_IS_SUCCESS = "is_success";
    public static final String KEY_ERROR = "error";
    public static final String KEY_RAW_DATA = "raw_data";
    /**
     * Written by both execute methods, by the async one from its background thread.
     */
    private HttpSession httpSession;
    private Map<String, String> mParams;
    /**
     * Same shape as the body table, but for query parameter names.
     */
    private Map<String, Map.Entry<SecurityKeyType, String>> mParamsAESEncodeTable;
    /**
     * Response field names to decrypt, each paired with the key read when it was added.
     */
    private Map<String, Map.Entry<SecurityKeyType, String>> mAESDecodeTable;

    public HttpRequestHelper(String host, int port, String version, String methodName) {
        // Example: host "h" and port 8080 without HTTPS give "h:8080". With HTTPS or a port of 0
        // or less, the port becomes an empty string, giving "h:". An empty version gives the path
        // "/v1/<methodName>".
        request = new HttpRequest(String.format("%s:%s", host, BuildConfig.IS_USE_HTTPS || port <= 0 ? "" : port),
                String.format("/%s/%s", TextUtils.isEmpty(version) ? "v1" : version, methodName));
        request.addRequestParam("src", SDKContext.getInstance().getAppSrc());
        request.addRequestParam("format", "2");
        // The stamp is taken once here at construction, so a helper that is built early and sent
        // later carries the earlier time.
        request.addRequestParam("stamp", getTimestamp());
        request.addRequestParam("language",isZh() ? "zh_CN" :"en_US");
    }

    public HttpRequestHelper setMethod(byte method) {
        // HTTPS requests use method codes 2 (GET) and 3 (POST)
        if(BuildConfig.IS_USE_HTTPS){
            // In both branches, any value other than METHOD_POST counts as GET.
            this.method = (method == METHOD_POST ? RequestContext.METHOD_HTTPS_POST : RequestContext.METHOD_HTTPS_GET);
        } else {
            this.method = (method == METHOD_POST ? METHOD_POST : METHOD_GET);
        }
        return this;
    }

    /**
     * When true (the default), build() adds sessionId, taken from setSession if that is non-empty,
     * otherwise from SDKContext.
     */
    public HttpRequestHelper setSessionRequired(boolean sessionRequired) {
        isSessionRequired = sessionRequired;
        return this;
    }

    public HttpRequestHelper setSession(String session){
        mCustomizeSession = session;
        return this;
    }

    public HttpRequestHelper setAppIdRequired(boolean isRequired){
        isAppIdRequired = isRequired;
        return this;
    }


    public HttpRequestHelper setNeedClientType(boolean isRequired){
        needClientType = isRequired;
        return this;
    }

    public HttpRequestHelper setRequestTimeout(int millis) {
        request.setRequestTimeout(millis);
        return this;
    }

    public HttpRequestHelper setDataKey(String token) {
        // Stores the token decrypted with the app key. The ...WithDataKey methods read this at the
        // moment they are called, so call this first; otherwise they fall back to the SDKContext
        // data key.
        mCustomizeDataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(token, SDKContext.getInstance().getAppKey());
        return this;
    }


    public HttpRequestHelper setFileParams(Map<String, File> fileParams){
        if(fileParams != null && !fileParams.isEmpty()){
            for(String key : fileParams.keySet()){
                // Each file goes to the request under its map key; a null or empty map adds
                // nothing.
                request.addRequestFileParam(key, fileParams.get(key));
            }
        }
        return this;
    }

    /****************************************build request body**********************************************/
    public HttpRequestHelper setBodyData(Map<String, Object> bodyData){
        // Kept by reference and only read in build(). A null value is dropped from the body,
        // because JSONObject.put with null removes the name.
        mBodyData = bodyData;
        return this;
    }

    public HttpRequestHelper addBodyDataAESEncodeWithAppKey(String... keys){
        if(mBodyDataAESEncodeTable == null){
            mBodyDataAESEncodeTable = new HashMap<>();
        }
        // The app key is read from SDKContext at this call, not at build time.
        String appKey = SDKContext.getInstance().getAppKey();
        for(String key : keys){
            SecurityKeyType encodeKeyType = SecurityKeyType.APP_KEY;
            mBodyDataAESEncodeTable.put(key, new AbstractMap.SimpleEntry<>(encodeKeyType, appKey));
        }
        return this;
    }

    public HttpRequestHelper addBodyDataAESEncodeWithDataKey(String... keys){
        if(mBodyDataAESEncodeTable == null){
            mBodyDataAESEncodeTable = new HashMap<>();
        }
        String dataKey;
        if(TextUtils.isEmpty(mCustomizeDataKey)){
            dataKey = SDKContext.getInstance().getDataKey();
        } else {
            dataKey = mCustomizeDataKey;
        }

        for(String key : keys){
            SecurityKeyType encodeKeyType = SecurityKeyType.DATA_KEY;
            mBodyDataAESEncodeTable.put(key, new AbstractMap.SimpleEntry<>(encodeKeyType, dataKey));
        }
        return this;
    }

    public HttpRequestHelper addBodyDataAESEncodeWithKey(String key, String token) {
        if(mBodyDataAESEncodeTable == null){
            mBodyDataAESEncodeTable = new HashMap<>();
        }

        SecurityKeyType encodeKeyType = SecurityKeyType.CUSTOMIZE_KEY;
        // The token is stored as given, with no decryption, unlike setDataKey.
        mBodyDataAESEncodeTable.put(key, new AbstractMap.SimpleEntry<>(encodeKeyType, token));
        return this;
    }

    /****************************************build response body**********************************************/
    public HttpRequestHelper addAESDecodeWithAppKey(String... keys){
        // Fields listed here are decrypted only when there is response text. Decoding always uses
        // daesWithKey with the stored key, whatever the key type.
        if(mAESDecodeTable == null){
            mAESDecodeTable = new HashMap<>();
        }
        String appKey = SDKContext.getInstance().getAppKey();
        for(String key : keys){
            SecurityKeyType decodeKeyType = SecurityKeyType.APP_KEY;
            mAESDecodeTable.put(key, new AbstractMap.SimpleEntry<>(decodeKeyType, appKey));
        }
        return this;
    }

    public HttpRequestHelper addAESDecodeWithDataKey(String... keys){
        if(mAESDecodeTable == null){
            mAESDecodeTable = new HashMap<>();
        }

        String dataKey;
        if(TextUtils.isEmpty(mCustomizeDataKey)){
            dataKey = SDKContext.getInstance().getDataKey();
        } else {
            dataKey =  mCustomizeDataKey;
        }

        for(String key : keys){
            SecurityKeyType decodeKeyType =  SecurityKeyType.DATA_KEY;
            mAESDecodeTable.put(key, new AbstractMap.SimpleEntry<>(decodeKeyType, dataKey));
        }
        return this;
    }

    public HttpRequestHelper addAESDecodeWithKey(String key, String token) {
        if(mAESDecodeTable == null){
            mAESDecodeTable = new HashMap<>();
        }

        SecurityKeyType decodeKeyType = SecurityKeyType.CUSTOMIZE_KEY;
        mAESDecodeTable.put(key, new AbstractMap.SimpleEntry<>(decodeKeyType, token));
        return this;
    }




    /****************************************build params**********************************************/



    public HttpRequestHelper setParams(Map<String, String> params){
        // The caller's map is changed in build(): encrypted values replace plain ones, and the
        // token path adds "code". The map must therefore be mutable.
        mParams = params;
        return this;
    }

    public HttpRequestHelper addParamsAESEncodeWithAppKey(String... keys){
        if(mParamsAESEncodeTable == null){
            mParamsAESEncodeTable = new HashMap<>();
        }
        String appKey = SDKContext.getInstance().getAppKey();
        for(String key : keys){
            SecurityKeyType encodeKeyType = SecurityKeyType.APP_KEY;
            mParamsAESEncodeTable.put(key, new AbstractMap.SimpleEntry<>(encodeKeyType, appKey));
        }
        return this;
    }

    public HttpRequestHelper addParamsAESEncodeWithDataKey(String... keys){
        if(mParamsAESEncodeTable == null){
            mParamsAESEncodeTable = new HashMap<>();
        }
        String dataKey;
        if(TextUtils.isEmpty(mCustomizeDataKey)){
            dataKey = SDKContext.getInstance().getDataKey();
        } else {
            dataKey = mCustomizeDataKey;
        }

        for(String key : keys){
            SecurityKeyType encodeKeyType = SecurityKeyType.DATA_KEY;
            mParamsAESEncodeTable.put(key, new AbstractMap.SimpleEntry<>(encodeKeyType, dataKey));
        }
        return this;
    }

    public HttpRequestHelper addParamsAESEncodeWithKey(String key, String token) {
        if(mParamsAESEncodeTable == null){
            mParamsAESEncodeTable = new HashMap<>();
        }

        SecurityKeyType encodeKeyType = SecurityKeyType.CUSTOMIZE_KEY;
        mParamsAESEncodeTable.put(key, new AbstractMap.SimpleEntry<>(encodeKeyType, token));
        return this;
    }

    /**
     * Each call appends the parameters again, so call it once per helper. Session, app id and
     * client type are added first so that buildParams can remove sessionId on the token path.
     */
    public HttpRequestHelper build(){
        if(isSessionRequired){
            request.addRequestParam("sessionId", TextUtils.isEmpty(mCustomizeSession) ?  SDKContext.getInstance().getSessionID() : mCustomizeSession);
        }

        if(isAppIdRequired){
            request.addRequestParam("appId", SDKContext.getInstance().getAppId());
        }

        if(needClientType){
            request.addRequestParam("clientType", "1");
        }

        buildBodyData();
        buildParams();
        setKeystoreOfCA(request);
        return this;
    }

    public Bundle executeSync() throws Exception {
        // A Void result class means no typed result is parsed; only the raw body text is used
        // below.
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        httpSession = new RequestContext<>(request,resultResolver,method).submitRequest(null);
        String result = "";
        if(httpSession.getResponse().isSuccess()) {
            result = httpSession.getResponse().getRawData();
        }
        // Each listed key triggers a fresh parse of the current text and one decode pass. A parse
        // or decode failure is thrown to the caller, not put into the Bundle.
        if( mAESDecodeTable != null && !TextUtils.isEmpty(result)){
            for(String key : mAESDecodeTable.keySet()){
                JSONObject jsonObject = new JSONObject(result);
                result = jsonAESDecode(jsonObject, key).toString();
            }
        }

        Bundle data = new Bundle();

        data.putBoolean(KEY_IS_SUCCESS, httpSession.getResponse().isSuccess());
        data.putString(KEY_RAW_DATA, result);
        // On success the error entry is null. On failure raw_data holds the empty string.
        data.putSerializable(KEY_ERROR, !httpSession.getResponse().isSuccess() ? new MSmartErrorMessage(httpSession.getResponse().getCode(), httpSession.getResponse().getResultCode(), httpSession.getResponse().getMessage(), null) : null);
        return data;
    }

    public void executeAsync(final MSmartDataCallback<String> callback){
        // doInBackground sends the request off the main thread, and onPostExecute delivers the
        // outcome on the main thread. The result field carries the text between the two.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            String result;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
                httpSession = new RequestContext<>(request,resultResolver,method).submitRequest(null);
                MSmartErrorMessage error = null;
                if(httpSession.getResponse().isSuccess()) {
                    result = httpSession.getResponse().getRawData();
                    if( mAESDecodeTable != null && !TextUtils.isEmpty(result)){
                        try {
                            for(String key : mAESDecodeTable.keySet()){
                                JSONObject jsonObject = new JSONObject(result);
                                result = jsonAESDecode(jsonObject, key).toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A decode failure becomes an error with fixed codes, so the callback
                            // gets onError rather than partly decoded data.
                            return new MSmartErrorMessage(4355, 4354, e.getMessage(), null);
                        }
                    }
                    LogUtils.i(TAG, "return data : " + result);
                }else {
                    error = new MSmartErrorMessage(httpSession.getResponse().getCode(), httpSession.getResponse().getResultCode(), httpSession.getResponse().getMessage(), null);
                    LogUtils.i(TAG, "return error : " + httpSession.getResponse().getCode() + " " + httpSession.getResponse().getResultCode() + " " + httpSession.getResponse().getMessage());

                }
                return error;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if (null != callback) {
                    if(error != null){
                        callback.onError(error);
                    } else {
                        // Here result is the raw or decoded text; it is null only if getRawData
                        // returned null.
                        callback.onComplete(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Copies mBodyData into a JSON object, then encrypts each field named in the encode table
     * wherever it sits in the tree. A JSONException is only logged, and whatever was built is
     * still set as the body.
     */
    private void buildBodyData(){
        if(mBodyData != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                for(String key : mBodyData.keySet()){
                    jsonObject.put(key, mBodyData.get(key));
                }
                if(mBodyDataAESEncodeTable != null){
                    for(String key : mBodyDataAESEncodeTable.keySet()){
                        jsonObject = bodyDataAESEncode(jsonObject, key);
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, e.getMessage());
            }
            request.setBodyData(jsonObject.toString());
        }
    }


    private void buildParams() {
        if(mParams != null){
            // On the token path the session goes in a "code" parameter instead, so the sessionId
            // that build() added is removed first. This happens only when setParams was given a
            // map.
            if(request.getRequestPath().contains("intellease/token/get")){
                if(isSessionRequired){
                    request.getRequestParams().remove("sessionId");
                }
                mParams.put("code", TextUtils.isEmpty(mCustomizeSession) ? SDKContext.getInstance().getSessionID() : mCustomizeSession);
            }
            if(!mParams.isEmpty()){
                if(mParamsAESEncodeTable != null){
                    for(String key : mParamsAESEncodeTable.keySet()){
                        // Only names present in the params are encrypted; table entries with no
                        // matching param are ignored.
                        if(mParams.containsKey(key)){
                            mParams.put(key, aesEncode(mParams.get(key), mParamsAESEncodeTable.get(key)));
                        }
                    }
                }
                // An empty map adds nothing to the request.
                request.addRequestParams(mParams);
            }
        }
    }

    private String getTimestamp() {
        // Locking on the shared formatter keeps concurrent constructors from corrupting its
        // internal calendar.
        synchronized (TIMESTAMP_FORMAT) {
            return TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis()));
        }
    }

    private boolean isZh() {
        Locale locale = SDKContext.getInstance().getContext().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // A language code ending in "zh" selects zh_CN in the constructor; any other code gives
        // en_US.
        return language.endsWith("zh");
    }

    private String aesEncode(String value, Map.Entry<SecurityKeyType, String> key){
      // APP_KEY entries go through eaesWithKey; DATA_KEY and CUSTOMIZE_KEY entries both go through
      // encodeAES.
      return   (key.getKey() == SecurityKeyType.APP_KEY) ?  EncodeAndDecodeUtils.getInstance().eaesWithKey(value, key.getValue()) : EncodeAndDecodeUtils.getInstance().encodeAES(value, key.getValue());
    }


    /**
     * Walks nested objects and arrays and encrypts leaf values whose name equals key. In any one
     * object, scanning stops at the first matching leaf. Array elements that are not objects are skipped. A
     * failure is only logged, so the body can come back partly encoded.
     */
    private JSONObject bodyDataAESEncode(JSONObject jsonObject, String key) {
        try {
            Iterator iterator = jsonObject.keys();

            while(iterator.hasNext()) {
                String nextKey = (String)iterator.next();
                // A leaf is any value that is neither an array nor an object. It is converted with
                // toString, so the number 12 is encrypted as the text "12" and stored as a string.
                if(jsonObject.optJSONArray(nextKey)==null&&jsonObject.optJSONObject(nextKey)==null&&nextKey.equals(key)){
                    jsonObject.put(nextKey,aesEncode(jsonObject.get(nextKey).toString(),mBodyDataAESEncodeTable.get(key)));
                    break;
                }
                if(jsonObject.optJSONObject(nextKey)!=null){
                    // Nested objects are changed in place, so the return value of the recursive
                    // call is not needed.
                    bodyDataAESEncode(jsonObject.getJSONObject(nextKey),key);
                }
                if(jsonObject.optJSONArray(nextKey)!=null){
                    JSONArray jArray = jsonObject.getJSONArray(nextKey);
                    for(int i=0;i < jArray.length();i++){
                        JSONObject element = jArray.optJSONObject(i);
                        if(element != null){
                            bodyDataAESEncode(element,key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return jsonObject;
    }




    /**
     * The key type is ignored here; only the stored key text is passed to daesWithKey.
     */
    private String aesDecode(String value, Map.Entry<SecurityKeyType, String> key){
        return EncodeAndDecodeUtils.getInstance().daesWithKey(value, key.getValue());
    }


    /**
     * Mirrors bodyDataAESEncode for responses: each object stops at its first matching leaf, but
     * errors are thrown instead of logged. Array elements are read with getJSONObject, so an array
     * holding non-objects anywhere in the response throws a JSONException.
     */
    private JSONObject jsonAESDecode(JSONObject jsonObject, String key) throws  Exception {
        Iterator iterator = jsonObject.keys();
        while(iterator.hasNext()) {
            String nextKey = (String)iterator.next();
            if(jsonObject.optJSONArray(nextKey)==null&&jsonObject.optJSONObject(nextKey)==null&&nextKey.equals(key)){
                jsonObject.put(nextKey,aesDecode(jsonObject.get(nextKey).toString(),mAESDecodeTable.get(key)));
                break;
            }
            if(jsonObject.optJSONObject(nextKey)!=null){
            jsonAESDecode(jsonObject.getJSONObject(nextKey),key);
            }
            if(jsonObject.optJSONArray(nextKey)!=null){
                JSONArray jArray = jsonObject.getJSONArray(nextKey);
                for(int i=0;i < jArray.length();i++){
                    jsonAESDecode(jArray.getJSONObject(i),key);
                }
            }
        }
        return jsonObject;
    }




    /**
     * Under HTTPS, reads an X.509 certificate from a bundled asset and sets it on the request. Any
     * read or parse failure is only printed, and the request then goes out with no certificate
     * set.
     */
    private void setKeystoreOfCA(HttpRequest httpRequest) {

        if (BuildConfig.IS_USE_HTTPS) {
            Certificate ca = null;
            // 开始创建证书
            InputStream caInput = null;
            try {
                caInput = SDKContext.getInstance().getContext().getAssets().open("iot4.branoro.com.cn.crt");
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // The buffered wrapper replaces the asset stream, so closing it in finally also
                // closes the asset stream.
                caInput = new BufferedInputStream(caInput);
                ca = cf.generateCertificate(caInput);
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (caInput != null) {
                    try {
                        caInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (null != ca && null != httpRequest) {
                httpRequest.setCertificate(ca);
            }
        }
    }

    /**
     * The kind of key only: the helper's tables pair each constant with its own key, as key
     * material kept on an enum constant would be shared by every user of that constant.
     */
    public enum SecurityKeyType {
        APP_KEY,
        DATA_KEY,
        CUSTOMIZE_KEY;
    }



}
