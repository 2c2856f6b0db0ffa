package com.branoro.msmartsdk.common.network.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 执行HTTP(S)请求并用 HttpResultResolver 解析应答。
 * <p>
 * 回调为 null 时在调用线程上同步执行，返回的 session 已带结果；否则在线程池中执行，
 * 在主线程回调：成功（传输成功且服务器 errorCode 为 0）走 onResponseSuccess，其余走 onResponseFailure。
 */
public class HttpHelper {

    private static final String TAG = "HttpHelper";

    public <T> HttpSession<T> doHttpGet(HttpRequest request, HttpResultResolver<T> resolver, HttpCallback<T> callback) {
        return submit(request, resolver, callback, false, false);
    }

    public <T> HttpSession<T> doHttpPost(HttpRequest request, HttpResultResolver<T> resolver, HttpCallback<T> callback) {
        return submit(request, resolver, callback, true, false);
    }

    public <T> HttpSession<T> doHttpsGet(HttpRequest request, HttpResultResolver<T> resolver, HttpCallback<T> callback) {
        return submit(request, resolver, callback, false, true);
    }

    public <T> HttpSession<T> doHttpsPost(HttpRequest request, HttpResultResolver<T> resolver, HttpCallback<T> callback) {
        return submit(request, resolver, callback, true, true);
    }

    private <T> HttpSession<T> submit(final HttpRequest request, final HttpResultResolver<T> resolver,
                                      final HttpCallback<T> callback, final boolean post, final boolean https) {
        final HttpSession<T> session = new HttpSession<>();
        if (callback == null) {
            session.setResponse(perform(request, resolver, post, https));
            return session;
        }
        new AsyncTask<Void, Void, HttpResponse<T>>() {
            @Override
            protected HttpResponse<T> doInBackground(Void... params) {
                return perform(request, resolver, post, https);
            }

            @Override
            protected void onPostExecute(HttpResponse<T> response) {
                session.setResponse(response);
                if (response.isSuccess()) {
                    callback.onResponseSuccess(response);
                } else {
                    callback.onResponseFailure(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return session;
    }

    private <T> HttpResponse<T> perform(HttpRequest request, HttpResultResolver<T> resolver, boolean post, boolean https) {
        String body;
        try {
            body = send(request, post, https);
        } catch (SocketTimeoutException e) {
            LogUtils.e(TAG, "request timeout: " + request.getRequestPath());
            return new HttpResponse<>(HttpResponse.ERROR_CODE_TIME_OUT, 0, "Request timeout", null);
        } catch (InterruptedIOException e) {
            return new HttpResponse<>(HttpResponse.ERROR_CODE_INTERRUPTED, 0, "Request interrupted", null);
        } catch (Exception e) {
            LogUtils.e(TAG, "request failed: " + request.getRequestPath() + " " + e);
            return new HttpResponse<>(HttpResponse.ERROR_CODE_REQUEST_FAILED, 0, "Request failed: " + e.getMessage(), null);
        }
        LogUtils.i(TAG, "response of " + request.getRequestPath() + " : " + body);

        if (resolver == null) {
            return new HttpResponse<>(HttpResponse.SUCCESS, 0, "Success", body);
        }
        T result;
        try {
            result = resolver.resolverHttpRespData(body);
        } catch (Exception e) {
            LogUtils.e(TAG, "resolve failed: " + e.getMessage());
            return new HttpResponse<>(HttpResponse.ERROR_CODE_RESOLVE_FAILED, resolver.getErrorCode(), e.getMessage(), body);
        }
        HttpResponse<T> response;
        if (resolver.isSuccess()) {
            response = new HttpResponse<>(HttpResponse.SUCCESS, resolver.getErrorCode(), "Success", body);
        } else {
            response = new HttpResponse<>(HttpResponse.ERROR_CODE_SERVER, resolver.getErrorCode(), resolver.getErrorMsg(), body);
        }
        response.setResult(result);
        return response;
    }

    private String send(HttpRequest request, boolean post, boolean https) throws Exception {
        String query = encodeParams(request.getRequestParams());
        String path = request.getRequestPath();
        boolean multipart = post && !request.getRequestFileParams().isEmpty();
        boolean jsonBody = post && !multipart && !TextUtils.isEmpty(request.getBodyData());
        // GET 和带请求体的 POST 把参数放在查询串里
        if ((!post || jsonBody) && query.length() > 0) {
            path += (path.contains("?") ? "&" : "?") + query;
        }
        URL url = new URL((https ? "https://" : "http://") + request.getHost() + path);
        LogUtils.i(TAG, (post ? "POST " : "GET ") + url);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            if (https && request.getCertificate() != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContextOf(request.getCertificate()).getSocketFactory());
            }
            conn.setConnectTimeout(request.getRequestTimeout());
            conn.setReadTimeout(request.getRequestTimeout());
            conn.setUseCaches(false);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                byte[] data;
                if (multipart) {
                    String boundary = "----msmart" + System.currentTimeMillis();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    data = multipartBody(boundary, request.getRequestParams(), request.getRequestFileParams());
                } else if (jsonBody) {
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    data = request.getBodyData().getBytes("UTF-8");
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    data = query.getBytes("UTF-8");
                }
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP status " + status);
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] multipartBody(String boundary, Map<String, String> params, Map<String, File> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + entry.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(entry.getValue());
            try {
                out.write(readAll(in));
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static SSLContext sslContextOf(Certificate ca) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }
}
