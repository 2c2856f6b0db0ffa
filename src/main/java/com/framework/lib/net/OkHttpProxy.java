/*
 * Wraps one shared OkHttpClient and turns request data into okhttp3 Request.Builder objects for
 * GET, POST, DELETE, PUT, PATCH and HEAD. The constructor builds the client from
 * FrameworkInitializer's builder. The static helpers only change an OkHttpClient.Builder, so the
 * order of calls is getNewBuilder, then the helpers, then buildNewClient, which replaces the
 * shared client for calls made afterwards. The verb methods encode URL, headers and data through
 * the splice methods, and call() turns the resulting builder into a Call on the current client.
 * Every request carries a String tag, so cancel(tag) can find it in the dispatcher.
 */
package com.framework.lib.net;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.net.https.HttpsUtils;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.net.progress.ProgressRequestBody;
import com.framework.lib.net.progress.ProgressResponseListener;
import com.framework.lib.util.StringUtils;
import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.net.ssl.HostnameVerifier;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONObject;

public class OkHttpProxy {

    /** The UTF-8 charset that the served okhttp3 no longer keeps in okhttp3.internal.Util. */
    private static final class Util { static final java.nio.charset.Charset UTF_8 = java.nio.charset.Charset.forName("UTF-8"); }

    /**
     * Timeouts are in milliseconds. Each RequestSetting copies these values when it is created and
     * uses them as its defaults. A CALL_TIMEOUT of 0 means okhttp applies no timeout to the whole
     * call.
     */
    protected static int CALL_TIMEOUT = 0, CONNECT_TIMEOUT = 60 * 1000, READ_TIMEOUT = 60 * 1000, WRITE_TIMEOUT = 60 * 1000;
    /**
     * Volatile, so a thread that sees a non-null value also sees the fully constructed instance;
     * this is what makes the double-checked locking in getInstance work.
     */
    private static volatile OkHttpProxy sOkHttpUtils;
    /**
     * Static and shared by every caller; buildNewClient swaps it, and calls created earlier keep
     * running on the client they were made with.
     */
    private static volatile OkHttpClient mOkHttpClient;

    /**
     * Runs once, through getInstance. It assigns the static client, so a client installed by
     * buildNewClient before the first getInstance would be overwritten here.
     */
    private OkHttpProxy() {
        OkHttpClient.Builder builder = FrameworkInitializer.getInternalGetInstance().initOkHttpClientBuilder();
        mOkHttpClient = builder.build();
    }

    //单例模式
    public static OkHttpProxy getInstance() {
        // The first null check skips the lock once the instance exists; the second check, inside
        // the lock, stops two threads that both saw null from creating two instances.
        if (sOkHttpUtils == null) {
            synchronized (OkHttpProxy.class) {
                if (sOkHttpUtils == null) {
                    sOkHttpUtils = new OkHttpProxy();
                }
            }
        }
        return sOkHttpUtils;
    }

    /**
     * The new builder starts from the current client's settings and shares its connection pool and
     * dispatcher; nothing it changes takes effect until buildNewClient.
     */
    public OkHttpClient.Builder getNewBuilder() {
        return mOkHttpClient.newBuilder();
    }

    /**
     * Only RequestSettings created after this call see the new values, because each setting copies
     * the defaults at construction. Parameter order is call, connect, read, write.
     */
    public static void setDefaultTimeOut(int callTimeout, int connectTimeout, int readTimeoutm, int writeTimeout) {
        CALL_TIMEOUT = callTimeout;
        CONNECT_TIMEOUT = connectTimeout;
        READ_TIMEOUT = readTimeoutm;
        WRITE_TIMEOUT = writeTimeout;
    }

    /**
     * @param retryOnConnectionFailure 遇到连接失败就会重连
     */
    public static void retryOnConnectionFailure(OkHttpClient.Builder builder, boolean retryOnConnectionFailure) {
        // When true, okhttp silently retries a request after certain connection failures.
        builder.retryOnConnectionFailure(retryOnConnectionFailure);
    }

    /**
     * @param followRedirects true,表示会跟随重定向
     */
    public static void followRedirects(OkHttpClient.Builder builder, boolean followRedirects) {
        builder.followRedirects(followRedirects);
    }

    /**
     * Added as an application interceptor, so it logs each call once, before redirects and
     * retries; the level chooses how much is written.
     */
    public static void addLogInterceptor(OkHttpClient.Builder builder, HttpLoggingInterceptor.Level level) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(level);
        builder.addInterceptor(httpLoggingInterceptor);
    }

    /**
     * BODY level logs request and response lines, headers and bodies.
     */
    public static void addLogInterceptor(OkHttpClient.Builder builder) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(httpLoggingInterceptor);
    }

    /**
     * A null or empty argument adds nothing; interceptors run in the order given.
     */
    public static void addInterceptor(OkHttpClient.Builder builder, Interceptor... interceptor) {
        if (interceptor != null && interceptor.length > 0) {
            for (Interceptor item : interceptor) {
                builder.addInterceptor(item);
            }
        }
    }

    /**
     * Network interceptors run around each actual network request, including redirects and
     * retries, and are skipped for responses served from cache.
     */
    public static void addNetworkInterceptor(OkHttpClient.Builder builder, Interceptor... interceptor) {
        if (interceptor != null && interceptor.length > 0) {
            for (Interceptor item : interceptor) {
                builder.addNetworkInterceptor(item);
            }
        }
    }

    // 不走系统代理，防止抓包
    public static void preventNetWorkPacket(OkHttpClient.Builder builder) {
        // select always answers NO_PROXY, so every connection goes direct whatever the system
        // proxy settings are.
        builder.proxySelector(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            // No proxy is ever offered, so there is no failed proxy to record.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });

    }

    /**
     * @param cacheSize 设置数据缓存空间大小
     */
    public static void updateCacheSetting(OkHttpClient.Builder builder, long cacheSize) {
        // cacheSize is the maximum in bytes; the directory comes from FilePathConst.
        File cacheDir = new File(FilePathConst.getNetCachePath());
        builder.cache(new Cache(cacheDir, cacheSize));
    }

    public static void updateCacheSetting(OkHttpClient.Builder builder) {
        // The default size is 10 * 1024 * 1024 = 10,485,760 bytes.
        updateCacheSetting(builder, 10 * 1024 * 1024);
    }

    public static void updateCookieManager(OkHttpClient.Builder builder, CookieJar cookieManager) {
        builder.cookieJar(cookieManager);
    }

    public static void updateSslSocketFactory(OkHttpClient.Builder builder, HttpsUtils.SSLParams sslParams) {
        // okhttp needs the socket factory and its trust manager together; sslParams supplies both.
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
    }

    public static void updateHostnameVerifier(OkHttpClient.Builder builder, HostnameVerifier hostnameVerifier) {
        builder.hostnameVerifier(hostnameVerifier);
    }

    public static void buildNewClient(OkHttpClient.Builder builder) {
        // Must follow getInstance, because the private constructor assigns the same static field
        // and would replace a client set here first.
        mOkHttpClient = builder.build();
    }

    /**
     * 按tag取消请求
     */
    public void cancel(String tag) {
        // TextUtils.isEmpty covers both null and "", so such a tag never matches anything.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        Dispatcher dispatcher = mOkHttpClient.dispatcher();
        // The dispatcher's own lock is held so that no call moves from the queued list to the
        // running list between the two scans.
        synchronized (dispatcher) {
            for (Call call : dispatcher.queuedCalls()) {
                // The verb methods set a String tag, so String.equals matches the tag given to
                // them.
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {
        // Clients derived through newBuilder share this dispatcher, so calls made by the timeout
        // overload of call() are cancelled too.
        mOkHttpClient.dispatcher().cancelAll();
    }

    public Call call(Request.Builder builder) {
        // Always uses whichever client buildNewClient last installed.
        return mOkHttpClient.newCall(builder.build());
    }

    /**
     * okhttp3's Request.Builder takes no timeouts, so a call with its own timeouts (milliseconds)
     * goes through a client derived from the shared one (same pool and dispatcher).
     */
    public Call call(Request.Builder builder, int callTimeout, int connectTimeout, int writeTimeout, int readTimeout) {
        // A value of 0 disables that timeout in okhttp. Note that write comes before read here,
        // unlike in setDefaultTimeOut.
        return mOkHttpClient.newBuilder()
                .callTimeout(callTimeout, java.util.concurrent.TimeUnit.MILLISECONDS)
                .connectTimeout(connectTimeout, java.util.concurrent.TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, java.util.concurrent.TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, java.util.concurrent.TimeUnit.MILLISECONDS)
                .build().newCall(builder.build());
    }

    public Request.Builder get(String tag, String url, Object requestData, Headers headers) {
        // The URL goes through spliceGetRequestData. Headers replace everything on the builder,
        // and they are applied only when at least one is present.
        Request.Builder builder = new Request.Builder().url(spliceGetRequestData(url, requestData)).get().tag(tag);
        if (headers != null && headers.size() > 0) {
            builder.headers(headers);
        }
        return builder;
    }

    public Request.Builder post(String tag, String url, final MediaType contentType, Object requestData, Headers headers, ResponseListener listener, ObservableEmitter<IResponse> e) {
        // Upload mode requires the text to equal "multipart/form-data" exactly; a type carrying
        // parameters such as a boundary counts as non-upload. contentType must not be null.
        boolean isUpload = contentType.toString().equals(RequestSetting.MULTIPART_TYPE.toString());
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null && headers.size() > 0) {
            builder.headers(headers);
        }
        RequestBody requestBody;
        if (isUpload) {
            requestBody = splicePostFileData(requestData);
        } else {
            requestBody = splicePostRequestData(requestData);
        }
        // okhttp requires a body for POST, so null or unsupported data gets an empty body carrying
        // contentType. A non-null body keeps the type chosen by the splice method: JSON data is
        // sent as JSON_TYPE even if FORM_TYPE was asked for.
        if (requestBody == null) {
            requestBody = new RequestBody() {
                @Override
                @Nullable
                public MediaType contentType() {
                    return contentType;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                }
            };
        } else {
            // Progress wrapping applies only to multipart uploads whose listener is a
            // ProgressResponseListener; the emitter e is handed to ProgressRequestBody.
            if (isUpload && listener instanceof ProgressResponseListener) {
                ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, e);
                requestBody = progressRequestBody;
            }
        }
        builder.post(requestBody);
        return builder;
    }

    public Request.Builder delete(String tag, String url, Object requestData, Headers headers) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null && headers.size() > 0) {
            builder.headers(headers);
        }
        // Without a body, builder.delete() sends a plain DELETE. A Map, even an empty one, still
        // produces a form body.
        RequestBody requestBody = splicePostRequestData(requestData);
        if (requestBody != null) {
            builder.delete(requestBody);
        } else {
            builder.delete();
        }
        return builder;
    }

    public Request.Builder put(String tag, String url, final MediaType contentType, Object requestData, Headers headers) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null && headers.size() > 0) {
            builder.headers(headers);
        }
        // PUT needs a body in okhttp, so the same empty-body fallback as in post is used.
        RequestBody requestBody = splicePostRequestData(requestData);
        if (requestBody == null) {
            requestBody = new RequestBody() {
                @Override
                @Nullable
                public MediaType contentType() {
                    return contentType;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                }
            };
        }
        builder.put(requestBody);
        return builder;
    }

    public Request.Builder patch(String tag, String url, final MediaType contentType, Object requestData, Headers headers) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null && headers.size() > 0) {
            builder.headers(headers);
        }
        // PATCH also needs a body, so the same fallback applies.
        RequestBody requestBody = splicePostRequestData(requestData);
        if (requestBody == null) {
            requestBody = new RequestBody() {
                @Override
                @Nullable
                public MediaType contentType() {
                    return contentType;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                }
            };
        }
        builder.patch(requestBody);
        return builder;
    }

    public Request.Builder head(String tag, String url, Headers headers) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null && headers.size() > 0) {
            builder.headers(headers);
        }
        // HEAD never carries a body; data is not accepted here.
        builder.head();
        return builder;
    }

    private String spliceGetRequestData(String url, Object data) {
        if (data == null) {
            return url;
        }
        try {
            // "?" is appended whenever data is non-null and the URL has none, even for List data
            // or unsupported types. For example, "/a" with a Boolean gives "/a?".
            if (!url.contains("?")) {
                url += "?";
            }
            if (data instanceof Map) {
                Map<String, String> hmData = (Map<String, String>) data;
                StringBuilder sb = new StringBuilder();
                // Keys are appended raw. Values are form-encoded as UTF-8, so a space becomes "+",
                // and a null value gives "key=". Pairs follow the map's iteration order: {q="a b",
                // n=null} on "/s" gives "/s?q=a+b&n=".
                for (Iterator<String> iterator = hmData.keySet().iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    String value = hmData.get(key);
                    sb.append(key).append("=").append(value != null ? URLEncoder.encode(value, Util.UTF_8.name()) : "");
                    if (iterator.hasNext()) {
                        sb.append("&");
                    }
                }
                // Adds a separator only when the URL already has a query: "/s?x=1" with {y=2}
                // gives "/s?x=1&y=2". An empty map leaves "/s?".
                if (sb.length() > 0 && !url.endsWith("?") && !url.endsWith("&")) {
                    url += "&";
                }
                url += sb.toString();
            } else if (data instanceof List) {
                // 依次替换url中的占位符
                List<String> listData = (List<String>) data;
                // Each item fills the next PH in turn; extra items are ignored and unfilled
                // placeholders stay. Example: "/u/@param@/p" with ["7"] gives "/u/7/p?".
                // replaceFirst treats PH as a regex; the item is quoted so it is inserted as
                // literal text.
                for (String item : listData) {
                    if (url.contains(RequestSetting.PH)) {
                        url = url.replaceFirst(RequestSetting.PH, Matcher.quoteReplacement(item));
                    }
                }
            } else if (data instanceof Object[]) {
                // Works like the List case, but each item goes through String.valueOf, so a null
                // item is inserted as "null".
                Object[] arrData = (Object[]) data;
                for (Object item : arrData) {
                    if (url.contains(RequestSetting.PH)) {
                        url = url.replaceFirst(RequestSetting.PH, Matcher.quoteReplacement(String.valueOf(item)));
                    }
                }
            } else if (data instanceof JSONObject) {
                // The whole JSON text is encoded and appended with no key: "/s" with {"a":1} gives
                // "/s?%7B%22a%22%3A1%7D".
                url += URLEncoder.encode(data.toString(), Util.UTF_8.name());
            } else if (data instanceof JSONArray) {
                url += URLEncoder.encode(data.toString(), Util.UTF_8.name());
            } else if (data instanceof String
                    || data instanceof Integer
                    || data instanceof Float
                    || data instanceof Double
                    || data instanceof Character
                    || data instanceof Long) {
                // Scalars are also appended with no key, so "/s" with 5 gives "/s?5". Types not
                // listed leave only the "?".
                url += URLEncoder.encode(String.valueOf(data), Util.UTF_8.name());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    private RequestBody splicePostRequestData(Object data) {
        // Returns null for null data or unsupported types; callers fall back to an empty body or a
        // body-less DELETE.
        RequestBody body = null;
        if (data != null) {
            if (data instanceof Map) {
                FormBody.Builder formBody = new FormBody.Builder();
                // A Map always yields a form body, with zero fields if it is empty. Null values
                // are sent as empty strings.
                Map<String, String> mData = (Map<String, String>) data;
                if (mData.size() > 0) {
                    for (Iterator<Map.Entry<String, String>> iterator = mData.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, String> item = iterator.next();
                        formBody.add(item.getKey(), item.getValue() != null ? item.getValue() : "");
                    }
                }
                body = formBody.build();
            } else if (data instanceof JSONObject || data instanceof JSONArray || data instanceof String) {
                // A String counts as JSON here, so its toString text is sent with JSON_TYPE.
                body = RequestBody.create(RequestSetting.JSON_TYPE, data.toString());
            }
        }
        return body;
    }

    /**
     * Returns null for null data or when no part was added. Map values may be a Collection or
     * array of paths, a String that is a path or a plain value, or anything else sent as
     * String.valueOf text.
     */
    private RequestBody splicePostFileData(Object data) {
        RequestBody body = null;
        if (data != null) {
            MultipartBody.Builder requestBuilder = new MultipartBody.Builder();
            // The whole body is typed multipart/form-data, and okhttp adds the boundary.
            requestBuilder.setType(RequestSetting.MULTIPART_TYPE);
            if (data instanceof Map) {
                Map<String, Object> mData = (Map<String, Object>) data;
                if (mData.size() > 0) {
                    File fItem;
                    for (Iterator<Map.Entry<String, Object>> iterator = mData.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, Object> itemKv = iterator.next();
                        Object value = itemKv.getValue();
                        // Each element is cast to String, so a non-String element throws
                        // ClassCastException. Each path becomes its own part under the same key.
                        if (value instanceof Collection) {
                            for (Iterator arIterator = ((Collection) value).iterator(); arIterator.hasNext(); ) {
                                String path = (String) arIterator.next();
                                fItem = new File(path);
                                try {
                                    // The file name is URL-encoded when StringUtils.isChinese
                                    // returns true for it, otherwise it is sent as is. The part is
                                    // typed MULTIPART_TYPE and the file's bytes are read when the
                                    // body is written.
                                    requestBuilder.addFormDataPart(itemKv.getKey(), StringUtils.isChinese(fItem.getName()) ? URLEncoder.encode(
                                            fItem.getName(), Util.UTF_8.name()) : fItem.getName(), RequestBody.create(
                                            RequestSetting.MULTIPART_TYPE, fItem));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (value instanceof String[]) {
                            for (String item : (String[]) value) {
                                fItem = new File(item);
                                try {
                                    requestBuilder.addFormDataPart(itemKv.getKey(), StringUtils.isChinese(fItem.getName()) ? URLEncoder.encode(
                                            fItem.getName(), Util.UTF_8.name()) : fItem.getName(), RequestBody.create(
                                            RequestSetting.MULTIPART_TYPE, fItem));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (value instanceof String) {
                            // 存在的文件按文件上传，否则按普通表单字段
                            fItem = new File((String) value);
                            if (fItem.exists()) {
                                try {
                                    requestBuilder.addFormDataPart(itemKv.getKey(), StringUtils.isChinese(fItem.getName()) ? URLEncoder.encode(
                                            fItem.getName(), Util.UTF_8.name()) : fItem.getName(), RequestBody.create(
                                            RequestSetting.MULTIPART_TYPE, fItem));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                requestBuilder.addFormDataPart(itemKv.getKey(), (String) value);
                            }
                        } else {
                            // Any other value becomes a text field, so an Integer 3 is sent as "3"
                            // and a null as "null".
                            requestBuilder.addFormDataPart(itemKv.getKey(), String.valueOf(value));
                        }
                    }
                }
            } else if (data instanceof List) {
                Object value;
                // Only String elements become file parts, all under MULTIPART_FILE_KEY; other
                // elements are skipped.
                for (Iterator iterator = ((List) data).iterator(); iterator.hasNext(); ) {
                    value = iterator.next();
                    if (value instanceof String) {
                        File fItem = new File((String) value);
                        try {
                            requestBuilder.addFormDataPart(RequestSetting.MULTIPART_FILE_KEY, StringUtils.isChinese(fItem.getName()) ? URLEncoder
                                    .encode(fItem.getName(), Util.UTF_8.name()) : fItem.getName(),
                                    RequestBody.create(RequestSetting.MULTIPART_TYPE, fItem));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (data instanceof String[]) {
                for (String value : (String[]) data) {
                    File fItem = new File(value);
                    try {
                        requestBuilder.addFormDataPart(RequestSetting.MULTIPART_FILE_KEY, StringUtils.isChinese(fItem.getName()) ? URLEncoder.encode(
                                fItem.getName(), Util.UTF_8.name()) : fItem.getName(),
                                RequestBody.create(RequestSetting.MULTIPART_TYPE, fItem));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (data instanceof String) {
                // Unlike a String inside a Map, a lone String is always treated as a file path,
                // with no exists check.
                Object path = (String) data;
                File fItem = new File((String) path);
                try {
                    requestBuilder.addFormDataPart(RequestSetting.MULTIPART_FILE_KEY, StringUtils.isChinese(fItem.getName()) ? URLEncoder.encode(
                            fItem.getName(), Util.UTF_8.name()) : fItem.getName(),
                            RequestBody.create(RequestSetting.MULTIPART_TYPE, fItem));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // build() throws when no part was added, e.g. for an empty Map or an unsupported data
            // type; body then stays null so the caller's empty-body fallback applies.
            try {
                body = requestBuilder.build();
            } catch (IllegalStateException e) {
                // no part was added
            }
        }
        return body;
    }
}
