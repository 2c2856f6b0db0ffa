/*
 * Describes one HTTP request for the network layer. A subclass fills in URL, method, body type,
 * headers, response Type and timeouts inside build(), which the constructor calls, and the getters
 * expose the result with defaults. getMethod falls back to GET, and a POST with no type falls back
 * to form encoding. The static BASE_DOMAIN is prefixed by url(), and id() hands out increasing
 * request ids.
 */
package com.framework.lib.net;

import android.text.TextUtils;

import com.framework.lib.net.model.EmptyInfo;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.net.reflect.TypeBuilder;
import okhttp3.Headers;
import okhttp3.MediaType;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RequestSetting {

    public static final MediaType JSON_TYPE = MediaType
            .parse("application/json;charset=utf-8");
    public static final MediaType FORM_TYPE = MediaType
            .parse("application/x-www-form-urlencoded;charset=utf-8");
    public static final MediaType MULTIPART_TYPE = MediaType
            .parse("multipart/form-data");
    /**
     * spliceGetRequestData replaces these placeholders one by one with List or array data.
     */
    public static final String PH = "@param@";
    /**
     * The form-data field name used for files when upload data is a List, String[] or single
     * String.
     */
    public static final String MULTIPART_FILE_KEY = "file";

    protected int httpRequestId;
    public static String BASE_DOMAIN;
    private Headers.Builder headers;
    private String method;
    private MediaType bodyContentType;
    private String url;
    private Type dataType;

    /**
     * Atomic, so concurrent callers never get the same id; the first id returned is 1001.
     */
    private final static AtomicInteger BASE_ACTION_ID = new AtomicInteger(1000);
    /**
     * The defaults are copied from OkHttpProxy when the instance is created. Field initializers
     * run before the constructor body, so a build() that calls timeout() overrides them.
     */
    private int callTimeout = OkHttpProxy.CALL_TIMEOUT;
    private int connectTimeout = OkHttpProxy.CONNECT_TIMEOUT;
    private int readTimeout = OkHttpProxy.READ_TIMEOUT;
    private int writeTimeout = OkHttpProxy.WRITE_TIMEOUT;

    public abstract void build(int httpRequestId, Object requestParams);

    public void afterBuild(int httpRequestId, IRequest request) {
    }

    /**
     * build runs inside this superclass constructor, so fields declared in a subclass still hold
     * default values while it runs; build should rely on its parameters.
     */
    public RequestSetting(int httpRequestId, Object requestParams) {
        this.httpRequestId = httpRequestId;
        build(httpRequestId, requestParams);
    }

    protected int getConnectTimeout() {
        return connectTimeout;
    }

    protected int getReadTimeout() {
        return readTimeout;
    }

    protected int getWriteTimeout() {
        return writeTimeout;
    }

    protected int getCallTimeout() {
        return callTimeout;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        // An unset method means GET.
        return method == null ? "GET" : method;
    }

    public MediaType getBodyContentType() {
        // Only POST gets a fallback type (form); for other methods an unset type returns null.
        return (bodyContentType == null && "POST".equals(method)) ? RequestSetting.FORM_TYPE
                : bodyContentType;
    }

    public Headers.Builder getHeaders() {
        return headers;
    }

    public Type getDataType() {
        return this.dataType;
    }

    public RequestSetting callTimeout(int callTimeout) {
        this.callTimeout = callTimeout;
        return this;
    }

    public RequestSetting connectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public RequestSetting readTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public RequestSetting writeTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    public RequestSetting timeout(int timeout) {
        this.callTimeout = timeout;
        this.connectTimeout = timeout;
        this.readTimeout = timeout;
        this.writeTimeout = timeout;
        return this;
    }

    public RequestSetting url(String url) {
        if (BASE_DOMAIN == null) {
            this.url = url;
        } else {
            this.url = BASE_DOMAIN + url;
        }
        return this;
    }

    public RequestSetting urlWithoutBaseDomain(String url) {
        this.url = url;
        return this;
    }

    public RequestSetting method(final String method) {
        this.method = method;
        return this;
    }

    public RequestSetting get() {
        method = "GET";
        return this;
    }

    public RequestSetting postForm() {
        method = "POST";
        bodyContentType = FORM_TYPE;
        return this;
    }

    public RequestSetting postJson() {
        method = "POST";
        bodyContentType = JSON_TYPE;
        return this;
    }

    public RequestSetting postFile() {
        method = "POST";
        bodyContentType = MULTIPART_TYPE;
        return this;
    }

    public RequestSetting headers(Headers.Builder headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Replaces any earlier headers. A null or empty map leaves the existing headers untouched.
     */
    public RequestSetting headers(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
            Headers.Builder builder = new Headers.Builder();
            while (it.hasNext()) {
                Map.Entry<String, String> next = it.next();
                // Entries with an empty key or value are dropped.
                if (!TextUtils.isEmpty(next.getKey()) && !TextUtils.isEmpty(next.getValue())) {
                    builder.add(next.getKey(), next.getValue());
                }
            }
            this.headers = builder;
        }
        return this;
    }

    public RequestSetting bodyContentType(MediaType contentType) {
        this.bodyContentType = contentType;
        return this;
    }

    public RequestSetting dataType(Type dataType) {
        this.dataType = dataType;
        return this;
    }

    public static void setBaseDomain(String baseDomain) {
        BASE_DOMAIN = baseDomain;
    }

    /**
     * Describes IResponse<clazz> through TypeBuilder, for use as dataType.
     */
    protected Type getObjectType(Class clazz) {
        return TypeBuilder.newInstance(IResponse.class)
                .addTypeParam(clazz)
                .build();
    }

    /**
     * Describes IResponse<List<clazz>>.
     */
    protected Type getListType(Class clazz) {
        return TypeBuilder.newInstance(IResponse.class)
                .beginSubType(List.class)
                .addTypeParam(clazz)
                .endSubType()
                .build();
    }

    /**
     * Describes IResponse<Map<String, clazz>>.
     */
    protected Type getMapType(Class clazz) {
        return TypeBuilder.newInstance(IResponse.class)
                .beginSubType(Map.class)
                .addTypeParam(String.class)
                .addTypeParam(clazz)
                .endSubType().build();
    }

    protected Type emptyInfoType() {
        return getObjectType(EmptyInfo.class);
    }

    /**
     * 生成1000以上的自增id
     */
    protected static int id() {
        // incrementAndGet returns 1001 on the first call, then 1002, and so on across all
        // subclasses.
        return BASE_ACTION_ID.incrementAndGet();
    }
}
