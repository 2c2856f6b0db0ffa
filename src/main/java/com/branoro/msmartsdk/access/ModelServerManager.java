/*
 * Builds and sends HTTP or HTTPS requests to a cloud server for the SDK, reading the session ID,
 * app source, context and data key from the shared SDKContext singleton. One eagerly created
 * instance serves all callers. app2baseTransmit runs a blocking request inside an AsyncTask,
 * AES-encrypts the payload and reports the returned data or an error to the callback. Every
 * postHttpData and getHttpData overload funnels into one private method that adds the common
 * parameters, picks a numeric request type from the build's HTTPS flag and the method, and submits
 * with an HttpCallback. Helpers build paths, make timestamps and encrypt or decrypt with the data
 * key.
 */
package com.branoro.msmartsdk.access;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.request.RequestContext;
import com.branoro.msmartsdk.access.cloud.response.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelServerManager {
    public static final String TAG = "ModelServerManager";
    /**
     * Assigned in the static initializer, so getInstanse returns the same non-null instance to
     * every caller without lazy locking.
     */
    private static ModelServerManager modelServerManager;

    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";

    public static final String command_app_to_base = "app2base/data/transmit";
    /**
     * Produces 14 digits (four for the year, then two each for month, day, hour, minute and
     * second) in the device time zone. SimpleDateFormat is not thread-safe, so getTimestamp locks
     * on this shared instance.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    static {
        modelServerManager = new ModelServerManager();
    }

    public static ModelServerManager getInstanse() {
        return modelServerManager;
    }

    /**
     * 根据设备类型、查询参数(JSON)、主机名、端口，发送透传数据请求
     */
    public void app2baseTransmit(final String host, final int port, final String mServerType, final String dataTablename
            , final String jsonData, final MSmartDataCallback callback) {
        // The request is submitted without a callback and read back directly, which blocks, so it
        // runs in doInBackground. onPostExecute then reports to the callback on the main thread.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {


            // Written in doInBackground and read in onPostExecute. The task's return value carries
            // only the error, so success data travels through this field and stays null when an
            // error is returned.
            String result;

            @Override
            protected void onPostExecute(MSmartErrorMessage mSmartErrorMessage) {
                // A null return from doInBackground means success, so onComplete receives result.
                if (null != mSmartErrorMessage) {
                    callback.onError(mSmartErrorMessage);
                } else {
                    callback.onComplete(result);
                }
            }

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                try {
                    // dataTablename must be a JSON object string. Util.jsonObjectToAppendString
                    // turns its entries into a query string, which is appended after "?". Because
                    // version is null, the path becomes "/v1/app2base/data/transmit?" followed by
                    // that string.
                    JSONObject queryStringsObj = new JSONObject(dataTablename);
                    String uriStr = Util.jsonObjectToAppendString(queryStringsObj);

                    // The port is appended only on plain HTTP builds with a positive port. For
                    // example, host "h" and port 8080 give "h:8080", while HTTPS builds and port 0
                    // leave the host unchanged.
                    HttpRequest httpRequest = new HttpRequest(host
                            + (!BuildConfig.IS_USE_HTTPS && port > 0 ? ":" + port : "")
                            , parseRequestPath(null, command_app_to_base + "?" + uriStr));

                    httpRequest.addRequestParam("sessionId", SDKContext.getInstance().getSessionID());
                    httpRequest.addRequestParam("src", SDKContext.getInstance().getAppSrc());
                    httpRequest.addRequestParam("format", "2");
                    httpRequest.addRequestParam("stamp", getTimestamp());
                    httpRequest.addRequestParam("proType", mServerType);
                    // The payload is encrypted with whatever data key SDKContext holds at this
                    // moment.
                    String data = SecurityUtils.encodeAES128(jsonData, SDKContext.getInstance().getDataKey());
                    httpRequest.addRequestParam("data", data);

                    // 3: HTTPS POST, 1: HTTP POST
                    byte requestType = (byte) (BuildConfig.IS_USE_HTTPS ? 3 : 1);
                    // Passing null to submitRequest means the response is read synchronously from
                    // the returned session. A JsonResolver parses the response into
                    // AppToBaseDataTransmitResult.
                    HttpSession<AppToBaseDataTransmitResult> httpSession = new RequestContext(httpRequest
                            , new JsonResolver<>(AppToBaseDataTransmitResult.class)
                            , requestType
                            , dataTablename
                    ).submitRequest(null);
                    // On success only getReturnData() is kept. On failure the response's code,
                    // result code and message become the error delivered through onError.
                    if (httpSession.getResponse().isSuccess()) {
                        result = httpSession.getResponse().getResult().getReturnData();
                    } else {

                        return new MSmartErrorMessage(httpSession.getResponse().getCode()
                                , httpSession.getResponse().getResultCode()
                                , httpSession.getResponse().getMessage()
                                , null);
                    }
                } catch (JSONException e) {
                    // A table parameter that is not a JSON object is reported as an error.
                    e.printStackTrace();
                    return new MSmartErrorMessage(-1, e.getMessage(), null);
                }


                return null;
            }


        }.execute();
    }


    public void postHttpData(String host, int port, String version, String path, Map<String, String> params, String postBodyData, MSmartDataCallback callback) {
        postHttpData(METHOD_POST, host, port, version, path, params, null, postBodyData, callback);
    }

    /**
     * Differs from the POST overload above only in the method string, which selects request type 2
     * or 0 below.
     */
    public void getHttpData(String host, int port, String version, String path, Map<String, String> params, String postBodyData, MSmartDataCallback callback) {
        postHttpData(METHOD_GET, host, port, version, path, params, null, postBodyData, callback);
    }

    /**
     * @param aesParamKey 需要AES128加密的参数名称
     */
    public void postHttpData(String host, int port, String path, Map<String, String> params, List<String> aesParamKey, MSmartDataCallback callback) {
        // AES加密
        if (null != params && !params.isEmpty() && (null != aesParamKey && !aesParamKey.isEmpty())) {
            // Values whose keys appear in aesParamKey are encrypted in place in the caller's map.
            // Only existing values are replaced, with no keys added or removed, so calling put
            // while iterating keySet does not change the set's structure.
            for (String tag : params.keySet()) {
                if (aesParamKey.contains(tag)) {
                    params.put(tag, SecurityUtils.encodeAES128(params.get(tag),SDKContext.getInstance().getDataKey()));
                }
            }
        }
        postHttpData(METHOD_POST, host, port, null, path, params, callback);
    }

    public void postHttpData(String host, int port, String path, Map<String, String> params, MSmartDataCallback callback) {
        postHttpData(METHOD_POST, host, port, null, path, params, callback);
    }

    public void postHttpData(String method, String host, int port, String path, Map<String, String> params, MSmartDataCallback callback) {
        postHttpData(method, host, port, null, path, params, null, null, callback);
    }

    public void postHttpData(String method, String host, int port, String version, String path, Map<String, String> params, MSmartDataCallback callback) {
        postHttpData(method, host, port, version, path, params, null, null, callback);
    }

    public void postHttpData(String host, int port, String path, Map<String, String> params, Map<String, File> fileParams, MSmartDataCallback callback) {
        postHttpData(METHOD_POST, host, port, null, path, params, fileParams, null, callback);
    }

    /**
     * All public overloads end here, passing null for whatever they do not use (version,
     * fileParams, body).
     */
    private void postHttpData(final String method, String host, int port, String version, final String path, Map<String, String> params, Map<String, File> fileParams, String postBodyData, final MSmartDataCallback callback) {
        // Locks on the singleton while the request is built and handed to submitRequest, so
        // concurrent callers build and submit one at a time.
        synchronized (this) {
            HttpRequest httpRequest = new HttpRequest(host
                    + (!BuildConfig.IS_USE_HTTPS && port > 0 ? ":" + port : "")
                    , parseRequestPath(version, path));

            httpRequest.setBodyData(postBodyData);

            httpRequest.addRequestParam("src", SDKContext.getInstance().getAppSrc());
            httpRequest.addRequestParam("format", "2");
            httpRequest.addRequestParam("stamp", getTimestamp());
            // 参数添加当前系统语言参数
            httpRequest.addRequestParam("language", isZh() ? "zh_CN" : "en_US");

            // For the token endpoint the session ID is put into params as "code" instead of being
            // sent as sessionId. Because of this ordering it is added together with the other
            // params a few lines below.
            if ("intellease/token/get".equals(path)) {
                params.put("code", SDKContext.getInstance().getSessionID());
            } else {
                httpRequest.addRequestParam("sessionId", SDKContext.getInstance().getSessionID());
            }

            // Null or empty maps are skipped. Otherwise the caller's params are added after the
            // common ones.
            if (null != params && !params.isEmpty()) {
                httpRequest.addRequestParams(params);
            }
            // 添加文件参数
            if (null != fileParams && !fileParams.isEmpty()) {
                for (String key : fileParams.keySet()) {
                    httpRequest.addRequestFileParam(key, fileParams.get(key));
                }
            }

            // 3: HTTPS POST, 2: HTTPS GET, 1: HTTP POST, 0: HTTP GET
            int requestType;
            // Any method that is not "POST", compared ignoring case, counts as GET. For example,
            // "post" on an HTTPS build gives 3, and "GET" on an HTTP build gives 0.
            if (BuildConfig.IS_USE_HTTPS) {
                requestType = METHOD_POST.equalsIgnoreCase(method) ? 3 : 2;
            } else {
                requestType = METHOD_POST.equalsIgnoreCase(method) ? 1 : 0;
            }
            // No resolver is given, so the response stays a String and success returns the raw
            // body unparsed.
            new RequestContext(httpRequest, null
                    , (byte) requestType
            ).submitRequest(new HttpCallback<String>() {

                @Override
                protected void onResponseSuccess(HttpResponse<String> response) {
                    // Reaching onResponseSuccess does not mean the server accepted the request;
                    // isSuccess decides, and a rejected reply is logged and sent to onError. The
                    // callback may be null, so both outcomes check it before use.
                    if (response.isSuccess()) {
                        if (null != callback) {
                            callback.onComplete(response.getRawData());
                        }
                    } else {
                        LogUtils.e(TAG, String.format("return error :code =  %s | resultCode = %s | message = %s", response.getCode(), response.getResultCode(), response.getMessage()));
                        if (null != callback)
                            callback.onError(new MSmartErrorMessage(response.getCode()
                                    , response.getResultCode()
                                    , response.getMessage()
                                    , null));
                    }
                }

                @Override
                protected void onResponseFailure(HttpResponse<String> response) {
                    // Failures are logged and turned into an error with the same code, result code
                    // and message fields as a rejected reply.
                    LogUtils.e(TAG, String.format("return failed :code =  %s | resultCode = %s | message = %s", response.getCode(), response.getResultCode(), response.getMessage()));
                    if (null != callback) {
                        callback.onError(new MSmartErrorMessage(response.getCode()
                                , response.getResultCode()
                                , response.getMessage()
                                , null));
                    }
                }
            });
        }
    }

    /**
     * An empty or null version defaults to "v1". For example, (null, "user/login") gives
     * "/v1/user/login" and ("v2", "x") gives "/v2/x".
     */
    public String parseRequestPath(String version, String path) {
        return String.format("/%s/%s", TextUtils.isEmpty(version) ? "v1" : version, path);
    }

    public String getTimestamp() {
        synchronized (TIMESTAMP_FORMAT) {
            return TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis()));
        }
    }

    protected static void setKeystoreOfCA(HttpRequest httpRequest) {
    }

    /**
     * 使用数据密钥解密
     */
    public static String decodeWithDatakey(String input) {
        // Uses the data key held by SDKContext at call time, so the result depends on that key
        // having been set.
        return SecurityUtils.decodeAES128(input, SDKContext.getInstance().getDataKey());
    }

    /**
     * 使用数据密钥加密
     */
    public static String encodeWithDatakey(String input) {
        return SecurityUtils.encodeAES128(input, SDKContext.getInstance().getDataKey());
    }

    private boolean isZh() {
        // Reads the locale from the context stored in SDKContext, so the context must be set
        // before any postHttpData call.
        Locale locale = SDKContext.getInstance().getContext().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // A language code ending in "zh" selects "zh_CN" above, and every other language selects
        // "en_US".
        return language.endsWith("zh");
    }
}
