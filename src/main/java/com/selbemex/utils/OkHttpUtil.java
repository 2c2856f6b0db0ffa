package com.selbemex.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The SDK's HTTP client: asynchronous GET, JSON POST and picture upload, each with the given
 * headers; the answer, or the failure, goes to the callback.
 */
public class OkHttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType JPEG = MediaType.parse("image/jpeg");
    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .sslSocketFactory(OkHttpSSLSocketClient.getSSLSocketFactory(), OkHttpSSLSocketClient.getTrustManager())
                    .build();
        }
        return client;
    }

    /** Drops the pooled connections; the next request opens new ones. */
    public static synchronized void resetClient() {
        if (client != null) {
            client.connectionPool().evictAll();
            client = null;
        }
    }

    public static void doGet(String url, Callback callback) {
        doGet(url, null, callback);
    }

    public static void doGet(String url, Map<String, String> headers, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url).get();
        addHeaders(builder, headers);
        client().newCall(builder.build()).enqueue(callback);
    }

    public static void doPost(String url, String json, Map<String, String> headers, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        addHeaders(builder, headers);
        client().newCall(builder.build()).enqueue(callback);
    }

    /** The parameters go as a JSON object; no parameters as an empty one. */
    public static void doPost(String url, Map<String, String> params, Map<String, String> headers, Callback callback) {
        String json = params == null ? "{}" : new JSONObject(params).toString();
        doPost(url, json, headers, callback);
    }

    public static void uploadFile(String url, File file, Map<String, String> headers, Callback callback) {
        upload(url, file.getName(), RequestBody.create(JPEG, file), headers, callback);
    }

    public static void uploadBitmap(String url, Bitmap bitmap, Map<String, String> headers, Callback callback) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        upload(url, "presentation.jpeg", RequestBody.create(JPEG, out.toByteArray()), headers, callback);
    }

    private static void upload(String url, String name, RequestBody part, Map<String, String> headers, Callback callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, part)
                .build();
        Request.Builder builder = new Request.Builder().url(url).post(body);
        addHeaders(builder, headers);
        client().newCall(builder.build()).enqueue(callback);
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getValue() != null && !"Content-type".equalsIgnoreCase(e.getKey())) {
                builder.header(e.getKey(), e.getValue());
            }
        }
    }
}
