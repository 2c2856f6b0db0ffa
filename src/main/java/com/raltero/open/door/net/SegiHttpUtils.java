/*
 * Sends HTTP GET and POST requests described by a parameter map and reports each result back on
 * the Android main thread. connect reads the "url" sub-map for the address, method, body type and
 * labels, then hands off to a request method that runs on a shared executor thread. Each request
 * method opens an HTTP or HTTPS connection, applies caller headers, writes any body, and reads the
 * response or error stream. It then posts a SuccessTask or FailureTask to a main-looper Handler,
 * which forwards to the caller's listener through ListenerAdapter. After a 200 response, when the
 * preferences service type is 1, cookies are parsed from the response and saved to preferences.
 */
package com.raltero.open.door.net;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.exception.SegiDoorSystemException;
import com.raltero.open.door.interfaces.HttpResponseListener;
import com.raltero.open.door.utils.LocalLog;
import com.raltero.open.door.utils.MyLog;
import com.raltero.open.door.utils.ThreadPools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * http请求工具类
 */
public class SegiHttpUtils {

    /**
     * Holds only static members, so no instances are created.
     */
    private SegiHttpUtils() {
    }

    /**
     * Expects "url" to be a map with keys apiStr, method, paramaType, actionName and actionId,
     * plus an optional "header" map. The "parama" value is a Map for GET and key-value POST, and a
     * String for JSON and XML. Missing url data, an empty apiStr or an unsupported method throw
     * SegiDoorSystemException on the caller's thread. Otherwise the call returns at once and the
     * outcome arrives later through the listener. actionName only labels the log line, while
     * actionId is what the listener receives as its first argument.
     */
    public static void connect(Map<String,Object> params, HttpResponseListener httpResponseListener) {
        Map<String,String> urlMap = (Map<String,String>) params.get("url");
        if(urlMap == null) {
            throw new SegiDoorSystemException("no api data");
        }
        String apiStr = urlMap.get("apiStr");
        String requestMethod = urlMap.get("method");
        String paramteraType = urlMap.get("paramaType");
        String actionName = urlMap.get("actionName");
        String actionId = urlMap.get("actionId");
        if(TextUtils.isEmpty(apiStr)) {
            throw new SegiDoorSystemException("no api string");
        }
        Map<String,String> headers = (Map<String,String>)params.get("header");
        // A null method value throws NullPointerException here, since a switch on a String calls
        // hashCode first.
        switch (requestMethod) {
            case Method.GET:
                getRequest(apiStr,actionName,actionId,(Map<String,String>)params.get("parama"),headers,new ListenerAdapter(httpResponseListener));
                break;
            case Method.POST:
                // Any type other than json or key-value, including "file", goes to postXml, and
                // those routes receive the unwrapped listener. A null type throws
                // NullPointerException in this switch.
                switch (paramteraType) {
                    case ParamsType.JSON:
                        postJson(apiStr,actionName,actionId,(String)params.get("parama"),headers,new ListenerAdapter(httpResponseListener));
                        break;
                    case ParamsType.KEY_VALUE:
                        postForm(apiStr,actionName,actionId,(Map<String,String>)params.get("parama"),headers,new ListenerAdapter(httpResponseListener));
                        break;
                    case ParamsType.XML:
                        postXml(apiStr,(String)params.get("parama"),headers,httpResponseListener);
                        break;
                    default:
                        postXml(apiStr,(String)params.get("parama"),headers,httpResponseListener);
                        break;
                }
                break;
            default:
                throw new SegiDoorSystemException("no support request method");
        }
    }

    private static void postXml(String apiStr, String parama, Map<String,String> headers, HttpResponseListener httpResponseListener) {

    }

    /**
     * Runs entirely on the ThreadPools executor. buildUrl leaves POST URLs unchanged, so the
     * params travel only in the body. Only a 15000 ms connect timeout is set here.
     */
    private static void postForm(final String url, final String opeartionName, final String actionId, final Map<String,String> params,final Map<String,String> headers, final ListenerAdapter ListenerAdapter) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    boolean isHttps = url.startsWith("https://");
                    URL requestUrl = new URL(buildUrl(url,Method.POST,params));
                    if(isHttps) {
                        connection = (HttpsURLConnection) requestUrl.openConnection();
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // default trust managers: the server certificate is verified
                        sslContext.init(null, null, new SecureRandom());
                        SSLSocketFactory ssf = sslContext.getSocketFactory();
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                        httpsURLConnection.setSSLSocketFactory(ssf);
                    }else {
                        connection = (HttpURLConnection) requestUrl.openConnection();
                    }
                    connection.setRequestMethod(Method.POST);
                    connection.setConnectTimeout(15000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    // Caller headers are applied after the default Content-Type, so a
                    // caller-supplied Content-Type replaces it, because setRequestProperty
                    // overwrites an existing key.
                    if (headers != null && headers.keySet() != null && headers.keySet().size() > 0) {
                        for (String key : headers.keySet()) {
                            connection.setRequestProperty(key, headers.get(key));
                        }
                    }
                    connection.connect();
                    OutputStream outputStream = connection.getOutputStream();
                    // The body is each pair written as "key=value&". Values are URL-encoded as
                    // UTF-8 and the trailing '&' is kept. For example {a=1, b=2} becomes "a=1&b=2&", in
                    // map iteration order. Null or empty params send an empty body.
                    StringBuilder sb = new StringBuilder();
                    if (params != null && params.keySet() != null && params.keySet().size() > 0) {
                        for (String key : params.keySet()) {
                            sb.append(key).append("=").append(encodeValue(params.get(key))).append("&");
                        }
                    }
                    outputStream.write(sb.toString().getBytes("UTF-8"));
                    outputStream.flush();
                    outputStream.close();
                    // Status codes of 400 and above are read from the error stream, all others
                    // from the input stream. The bytes are then decoded with the platform default
                    // charset.
                    int resultCode = connection.getResponseCode();
                    byte[] resultBytes = readBytes(resultCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
                    String resultText = new String(resultBytes);
                    logResult(resultText);
                    LocalLog.getInstance().log(opeartionName + " resultCode =" + resultCode);
                    // Only exactly 200 counts as success; a 201 or 204 goes to FailureTask with
                    // its code and body.
                    if (resultCode == 200) {
                        // The success task runs later on the main thread, while the cookies are
                        // saved here on the worker thread, so the two steps have no guaranteed
                        // order.
                        mainHandler.post(new SuccessTask(actionId,url, resultText, ListenerAdapter));
                        if (ListenerAdapter != null && SegiDoorSystemManager.getPreferencesManager().getServiceType() == 1) {
                            ListenerAdapter.handleCookies(parseCookies(connection));
                        }
                    } else {
                        mainHandler.post(new FailureTask(actionId,url, resultCode, resultText, null, ListenerAdapter));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new FailureTask(actionId,url, -100, null, e, ListenerAdapter));
                } finally {
                    // Disconnecting in finally releases the connection on both the success path
                    // and the failure path.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Sends paramsJson unchanged as a UTF-8 body to the URL as given. A null paramsJson throws
     * inside the try and is reported as a -100 failure.
     */
    private static void postJson(final String url, final String opeartionName, final String actionId, final String paramsJson,final Map<String,String> headers, final ListenerAdapter ListenerAdapter ) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    boolean isHttps = url.startsWith("https://");
                    URL requestUrl = new URL(url);
                    if(isHttps) {
                        connection = (HttpsURLConnection) requestUrl.openConnection();
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // default trust managers: the server certificate is verified
                        sslContext.init(null, null, new SecureRandom());
                        SSLSocketFactory ssf = sslContext.getSocketFactory();
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                        httpsURLConnection.setSSLSocketFactory(ssf);
                    }else {
                        connection = (HttpURLConnection) requestUrl.openConnection();
                    }
                    connection.setRequestMethod(Method.POST);
                    connection.setConnectTimeout(15000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    if (headers != null && headers.keySet() != null && headers.keySet().size() > 0) {
                        for (String key : headers.keySet()) {
                            connection.setRequestProperty(key, headers.get(key));
                        }
                    }
                    connection.connect();
                    OutputStream outputStream = connection.getOutputStream();
                    // The JSON string is written as-is, and nothing here checks that it is valid
                    // JSON.
                    outputStream.write(paramsJson.getBytes("UTF-8"));
                    outputStream.flush();
                    outputStream.close();
                    int resultCode = connection.getResponseCode();
                    byte[] resultBytes = readBytes(resultCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
                    String resultText = new String(resultBytes);
                    logResult(resultText);
                    LocalLog.getInstance().log(opeartionName + " resultCode =" + resultCode);
                    if (resultCode == 200) {
                        mainHandler.post(new SuccessTask(actionId,url, resultText, ListenerAdapter));
                        if (ListenerAdapter != null && SegiDoorSystemManager.getPreferencesManager().getServiceType() == 1) {
                            ListenerAdapter.handleCookies(parseCookies(connection));
                        }
                    } else {
                        mainHandler.post(new FailureTask(actionId,url, resultCode, resultText, null, ListenerAdapter));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new FailureTask(actionId,url, -100, null, e, ListenerAdapter));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Unlike the POST helpers, the params go into the query string through buildUrl, and a 5000 ms
     * read timeout is added to the 15000 ms connect timeout.
     */
    private static void getRequest(final String apiString, final String opeartionName, final String actionId, final Map<String,String> params,final Map<String,String> headers, final ListenerAdapter ListenerAdapter ) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    boolean isHttps = apiString.startsWith("https://");
                    URL url = new URL(buildUrl(apiString,Method.GET,params));
                    if(isHttps) {
                        connection = (HttpsURLConnection) url.openConnection();
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // default trust managers: the server certificate is verified
                        sslContext.init(null, null, new SecureRandom());
                        SSLSocketFactory ssf = sslContext.getSocketFactory();
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                        httpsURLConnection.setSSLSocketFactory(ssf);
                    }else {
                        connection = (HttpURLConnection) url.openConnection();
                    }
                    connection.setRequestMethod(Method.GET);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(5000);
                    connection.setDoInput(true);
                    connection.setDefaultUseCaches(false);
                    connection.setUseCaches(false);
                    // Caller headers are set first, so the fixed Connection, Charset and
                    // Content-Type values below overwrite any caller values for those keys.
                    if (headers != null && headers.keySet() != null && headers.keySet().size() > 0) {
                        for (String key : headers.keySet()) {
                            connection.setRequestProperty(key, headers.get(key));
                        }
                    }
                    connection.setRequestProperty("Connection","Keep-Alive");
                    connection.setRequestProperty("Charset", "utf-8");
                    connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    connection.connect();
                    int resultCode = connection.getResponseCode();
                    byte[] resultBytes = readBytes(resultCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
                    String resultText = new String(resultBytes);
                    logResult(resultText);
                    LocalLog.getInstance().log(opeartionName + " resultCode =" + resultCode);
                    // A 200 also requires a non-null adapter. With a null adapter the FailureTask
                    // branch is taken, and its run does nothing because the callback is null.
                    // connect always supplies an adapter.
                    if (resultCode == 200&&ListenerAdapter!=null) {
                        mainHandler.post(new SuccessTask(actionId,apiString, resultText, ListenerAdapter));
                        if (ListenerAdapter != null && SegiDoorSystemManager.getPreferencesManager().getServiceType() == 1) {
                            ListenerAdapter.handleCookies(parseCookies(connection));
                        }
                    } else {
                        mainHandler.post(new FailureTask(actionId,apiString, resultCode, resultText, null, ListenerAdapter));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new FailureTask(actionId,apiString, -100, null, e, ListenerAdapter));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });

    }

    /**
     * Bound to the main looper, so every posted SuccessTask and FailureTask runs on the UI thread.
     * It is created once when the class is initialized.
     */
    private static final Handler mainHandler         = new Handler(Looper.getMainLooper());

    /**
     * Copies the whole stream into memory in 8 KiB chunks until read returns 0 or -1. If reading
     * throws IOException, it returns null instead of partial data. It closes the passed stream as
     * well as its own buffers.
     */
    private static byte[] readBytes(InputStream inputStream) {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        byte[] result = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedOutputStream bus = new BufferedOutputStream(bos);
        byte[] bt = new byte[8 * 1024];
        int len;
        try {
            while ((len = bis.read(bt)) > 0) {
                bus.write(bt, 0, len);
            }
            bus.flush();
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bus.close();
                bis.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Carries a finished 200 response to the main thread. Callers fill actionName with the
     * actionId from connect.
     */
    private static class SuccessTask implements Runnable {
        String           actionName;
        String           body;
        String           url;
        ListenerAdapter callback;

        SuccessTask(final String actionName,String url, String body, final ListenerAdapter callback) {
            this.actionName = actionName;
            this.url = url;
            this.body = body;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.dispatchSuccess(actionName,url, body);
            }
        }
    }

    /**
     * Reports two kinds of failure. If error is null, the failure was an HTTP status and the body
     * is wrapped in a new Throwable. Otherwise the caught exception, with code -100, is passed on
     * unchanged.
     */
    private static class FailureTask implements Runnable {
        private final ListenerAdapter callback;
        private String                     body;
        private String                     actionName;
        private int                        errorCode;
        private String                     url;
        private final Throwable            error;

        public FailureTask( String actionName, String url,int errorCode, String body, Throwable error, final ListenerAdapter callback) {
            this.actionName = actionName;
            this.url = url;
            this.body = body;
            this.errorCode = errorCode;
            this.error = error;
            this.callback = callback;
        }

        @TargetApi(5)
        @Override
        public void run() {
            if (callback != null) {
                if (error == null) {
                    // For example, a 404 with body "x" gives the message "networkErrorCode =
                    // 404result:\nx", with no separator before "result".
                    callback.dispatchFail(actionName,url, new Throwable("networkErrorCode = " + errorCode + "result:\n" + body));
                } else {
                    callback.dispatchFail(actionName,url, error);
                }
            }
        }
    }

    /**
     * Logs the full response body at error level under the tag "TAG", on every response whatever
     * its status.
     */
    private static void logResult(String result) {
        MyLog.e("TAG","result:\n" + result);
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding. URLEncoder writes
     * spaces as '+', so "a b&c" becomes "a+b%26c". UTF-8 support is required on every Java
     * platform, so the checked exception is only rethrown unchecked.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Wraps the listener so that dispatching to a null listener is a no-op. It also routes cookie
     * maps to the preferences store.
     */
    private static class ListenerAdapter {

        HttpResponseListener listener;

        public ListenerAdapter(HttpResponseListener listener) {
            this.listener = listener;
        }

        private void saveCookies(Map<String, String> newCookies){
            SegiDoorSystemManager.getPreferencesManager().saveCookies(newCookies);
        }

        public void dispatchSuccess(String opeartionName,String url,String result) {
            if(listener!=null)
                listener.onSuccess(opeartionName,url,result);
        }

        public void dispatchFail(String opeartionName,String url, Throwable e) {
            if(listener!=null)
                listener.onFail(opeartionName,url,e);
        }

        /**
         * The map may be null when the response carried no cookies, and it is passed on to
         * saveCookies unchanged.
         */
        public void handleCookies(Map<String, String> handleCookies) {
            saveCookies(handleCookies);
        }
    }

    //构造请求url
    private static String buildUrl(String apiStr,String method,Map<String,String> reqParams) {
        if (TextUtils.isEmpty(apiStr)) {
            throw new SegiDoorSystemException("url cannont be null or empty");
        }
        StringBuilder urlSb = new StringBuilder(apiStr);
        if (method.equals(Method.GET)) {
            if (reqParams != null && reqParams.keySet() != null && reqParams.keySet().size() > 0) {
                urlSb.append("?");
                for (String key : reqParams.keySet()) {
                    urlSb.append(key).append("=").append(encodeValue(reqParams.get(key))).append("&");
                }
                // Drops the trailing '&' that the loop adds after the last pair. The loop ran at
                // least once, so an '&' is present.
                urlSb.deleteCharAt(urlSb.lastIndexOf("&"));
            }
        }
        String url = urlSb.toString();
        MyLog.e("TAG", "requestUrl = "+url);
        return url;
    }

    /**
     * Reads the header list stored under the exact key "Set-cookie". From each entry it keeps the
     * text before the first ';' and splits that at the first '=' only. For example "sid=ab=c;
     * Path=/" maps sid to "ab=c". A repeated cookie name keeps the last value, and the method
     * returns null when no cookies are found.
     */
    private static Map<String,String> parseCookies(HttpURLConnection httpURLConnection) {
        Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
        List<String> cookies = headerFields.get("Set-cookie");
        int count = headerFields.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String field = httpURLConnection.getHeaderFieldKey(i);
            String value = httpURLConnection.getHeaderField(i);
            sb.append(field).append(":").append(value).append("\n");
        }
        Map<String,String> result = null;
        if (cookies != null && cookies.size() > 0) {
            result = new HashMap<>();
            for (String value : cookies) {
                String[] three = value.split(";");
                String[] strings = three[0].split("=", 2);
                result.put(strings[0],strings[1]);
            }
        }
        return result;
    }

    /**
     * These values are compared in connect and buildUrl and sent as the HTTP request method.
     */
    public interface Method {
        String POST = "POST";
        String GET = "GET";
    }

    /**
     * Matched against the "paramaType" entry in connect. FILE has no case of its own there, so it
     * takes the default branch.
     */
    public interface ParamsType {
        String JSON = "json";
        String KEY_VALUE = "key-value";
        String XML = "xml";
        String FILE = "file";
    }

}
