/*
 * Builds the HTTP requests sent to the cloud server. getBaseRequest and getBaseRequest2 each
 * create a request with a versioned path, add format, timestamp and language parameters, and
 * attach the CA certificate when HTTPS is enabled. The unlogged and logged-in variants extend
 * getBaseRequest with the app id and source, or with the source and the session id from
 * SDKContext.
 */
package com.branoro.msmartsdk.access.cloud.request;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.network.http.HttpRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseRequest {

    /**
     * Chosen by the build flag: HTTPS POST when IS_USE_HTTPS is set, otherwise plain HTTP POST.
     */
    public static final byte HTTP_METHOD = BuildConfig.IS_USE_HTTPS ? RequestContext.METHOD_HTTPS_POST : RequestContext.METHOD_HTTP_POST;
    public static final String FORMAT_XML = "1";
    public static final String FORMAT_JSON = "2";
    public static final String CRT_FILE_NAME = "iot4.branoro.com.cn.crt";

    protected static final String RESPONSE_FORMAT = FORMAT_JSON;
    protected static final String SERVER_VERSION = "v1";
    protected static final String SERVER_HOST = "cloud.example" + (BuildConfig.IS_USE_HTTPS ? "" : ":10050");
    /**
     * SimpleDateFormat is not thread-safe, so getTimestamp locks on this shared instance. The
     * pattern gives 14 digits, year through seconds, in the default time zone.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    protected final SDKContext mSDKContext = SDKContext.getInstance();
    /**
     * These values are copied from the SDKContext singleton when each request object is
     * constructed. The session id, by contrast, is read from mSDKContext on every call.
     */
    protected final String mAppID = SDKContext.getInstance().getAppId();
    protected final String mAppKey = SDKContext.getInstance().getAppKey();
    protected final String mAppSrc = SDKContext.getInstance().getAppSrc();
    protected final String mClientType = SDKContext.getInstance().getClientType();

    /**
     * 返回完整的请求路径
     */
    public String parseRequestPath(String dataPath) {
        // Prefixes the server version, so "user/login" becomes "/v1/user/login". parseRequestPath2
        // does the same with "v2".
        return String.format("/%s/%s", SERVER_VERSION, dataPath);
    }

    public String parseRequestPath2(String dataPath) {
        return String.format("/%s/%s", "v2", dataPath);
    }


    public String getTimestamp(){
        synchronized (TIMESTAMP_FORMAT) {
            return TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis()));
        }
    }

    protected final HttpRequest getBaseRequest(String dataPath) {
        HttpRequest httpRequest = new HttpRequest(SERVER_HOST, parseRequestPath(dataPath));
        // Every base request carries format "2" (JSON), a fresh timestamp and a language code.
        httpRequest.addRequestParam("format", RESPONSE_FORMAT);
        httpRequest.addRequestParam("stamp", getTimestamp());
        httpRequest.addRequestParam("language", isZh() ? "zh_CN" : "en_US");
        setKeystoreOfCA(httpRequest);
        return httpRequest;
    }

    protected final HttpRequest getBaseRequest2(String dataPath) {
        HttpRequest httpRequest = new HttpRequest(SERVER_HOST, parseRequestPath2(dataPath));
        httpRequest.addRequestParam("format", RESPONSE_FORMAT);
        httpRequest.addRequestParam("stamp", getTimestamp());
        httpRequest.addRequestParam("language", isZh() ? "zh_CN" : "en_US");
        setKeystoreOfCA(httpRequest);
        return httpRequest;
    }

    protected final HttpRequest getBaseUnLoginRequest(String dataPath) {
        HttpRequest httpRequest = getBaseRequest(dataPath);
        // Used before login: the app is identified by its id and source instead of a session.
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("src", mAppSrc);
        return httpRequest;
    }

    protected final HttpRequest getBaseLoginedRequest(String dataPath) {
        HttpRequest httpRequest = getBaseRequest(dataPath);
        httpRequest.addRequestParam("src", mAppSrc);
        httpRequest.addRequestParam("sessionId", mSDKContext.getSessionID());
        return httpRequest;
    }


    private boolean isZh() {
        Locale local = SDKContext.getInstance().getContext().getResources().getConfiguration().locale;
        // Any language code ending in "zh" sends zh_CN; every other locale sends en_US.
        return local.getLanguage().endsWith("zh");
    }


    /**
     * 添加SSL证书认证
     */
    protected static void setKeystoreOfCA(HttpRequest httpRequest) {
        // Plain HTTP builds need no certificate, so the request is left unchanged.
        if (!BuildConfig.IS_USE_HTTPS) {
            return;
        }

        InputStream caInput = null;
        Certificate ca = null;
        try {

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Loads the certificate file bundled in the app assets and parses it as X.509.
            caInput = new BufferedInputStream(SDKContext.getInstance().getContext().getAssets().open(CRT_FILE_NAME));
            ca = cf.generateCertificate(caInput);

        } catch (CertificateException e) {
            // On a parse or read failure only the stack trace is printed. ca stays null, so the
            // check below returns without setting a certificate.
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

        if (ca == null || httpRequest == null) {
            return;
        }

        httpRequest.setCertificate(ca);

    }

}
