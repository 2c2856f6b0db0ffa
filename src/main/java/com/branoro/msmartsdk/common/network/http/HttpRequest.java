package com.branoro.msmartsdk.common.network.http;

import java.io.File;
import java.security.cert.Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个HTTP请求：主机（可带端口）、路径（可带查询串）、参数、文件参数、请求体
 */
public class HttpRequest {

    public static final int DEFAULT_TIMEOUT = 10000;

    private final String mHost;
    private final String mRequestPath;
    private final Map<String, String> mRequestParams = new LinkedHashMap<>();
    private final Map<String, File> mRequestFileParams = new LinkedHashMap<>();
    private String mBodyData;
    private int mRequestTimeout = DEFAULT_TIMEOUT;
    private Certificate mCertificate;

    public HttpRequest(String host, String requestPath) {
        this.mHost = host;
        this.mRequestPath = requestPath;
    }

    public String getHost() {
        return mHost;
    }

    public String getRequestPath() {
        return mRequestPath;
    }

    public Map<String, String> getRequestParams() {
        return mRequestParams;
    }

    public void addRequestParam(String key, String value) {
        mRequestParams.put(key, value);
    }

    public void addRequestParams(Map<String, String> params) {
        mRequestParams.putAll(params);
    }

    public Map<String, File> getRequestFileParams() {
        return mRequestFileParams;
    }

    public void addRequestFileParam(String key, File file) {
        mRequestFileParams.put(key, file);
    }

    public String getBodyData() {
        return mBodyData;
    }

    public void setBodyData(String bodyData) {
        this.mBodyData = bodyData;
    }

    public int getRequestTimeout() {
        return mRequestTimeout;
    }

    public void setRequestTimeout(int millis) {
        this.mRequestTimeout = millis;
    }

    public Certificate getCertificate() {
        return mCertificate;
    }

    public void setCertificate(Certificate certificate) {
        this.mCertificate = certificate;
    }
}
