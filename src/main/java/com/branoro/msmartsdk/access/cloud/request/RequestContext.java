/*
 * Pairs a built HttpRequest with the resolver for its result type T and a transport code, signs
 * the request as soon as it is constructed, and later sends it. The constructor calls
 * generateSign, which adds a sign parameter computed from the request path, its parameters and any
 * JSON body, so every parameter must already be on the request. submitRequest maps the code to one
 * of four calls on a single static HttpHelper shared by all instances.
 */
package com.branoro.msmartsdk.access.cloud.request;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpHelper;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.network.http.HttpResultResolver;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 请求实体
 */
public final class RequestContext<T> {
    private static final String TAG = "RequestContext";
    public static final HttpHelper HTTP_HELPER = new HttpHelper();

    /**
     * HTTP GET请求
     */
    public final static byte METHOD_HTTP_GET = 0;

    /**
     * HTTP POST请求
     */
    public final static byte METHOD_HTTP_POST = 1;

    /**
     * HTTPS GET请求
     */
    public final static byte METHOD_HTTPS_GET = 2;

    /**
     * HTTPS POST 请求
     */
    public final static byte METHOD_HTTPS_POST = 3;

    protected final HttpRequest mHttpRequest;
    protected final HttpResultResolver<T> mHttpResultResolver;
    /**
     * Expected to hold one of the four METHOD_ codes; any other value is accepted here and fails
     * only when submitRequest runs.
     */
    protected final byte mMethod;


    public RequestContext(HttpRequest httpRequest, HttpResultResolver<T> httpResultResolver, byte method) {
        this.mHttpRequest = httpRequest;
        this.mHttpResultResolver = httpResultResolver;
        this.mMethod = method;
        generateSign(null);
    }

    /**
     * Use this form when the body carries JSON, so its fields are signed together with the request
     * parameters; jsonData itself is not stored or attached to the request by this class.
     */
    public RequestContext(HttpRequest httpRequest, HttpResultResolver<T> httpResultResolver, byte method, String jsonData) {
        this.mHttpRequest = httpRequest;
        this.mHttpResultResolver = httpResultResolver;
        this.mMethod = method;
        generateSign(jsonData);
    }

    /**
     * 提交请求
     */
    public HttpSession<T> submitRequest(HttpCallback<T> callback) {
        HttpSession<T> session;
        switch (mMethod) {
            case METHOD_HTTP_GET:
                session = doHttpGet(callback);
                break;
            case METHOD_HTTP_POST:
                session = doHttpPost(callback);
                break;
            case METHOD_HTTPS_GET:
                session = doHttpsGet(callback);
                break;
            case METHOD_HTTPS_POST:
                session = doHttpsPost(callback);
                break;
            // Reached for any code outside 0 to 3; by then the request has already been signed in
            // the constructor.
            default:
                throw new IllegalArgumentException("Http Method Illegal");
        }

        return session;

    }

    protected HttpSession<T> doHttpPost(HttpCallback<T> callback) {
        return HTTP_HELPER.doHttpPost(mHttpRequest, mHttpResultResolver, callback);
    }

    protected HttpSession<T> doHttpGet(HttpCallback<T> callback) {
        return HTTP_HELPER.doHttpGet(mHttpRequest, mHttpResultResolver, callback);
    }


    protected HttpSession<T> doHttpsPost(HttpCallback<T> callback) {
        return HTTP_HELPER.doHttpsPost(mHttpRequest, mHttpResultResolver, callback);
    }

    protected HttpSession<T> doHttpsGet(HttpCallback<T> callback) {
        return HTTP_HELPER.doHttpsGet(mHttpRequest, mHttpResultResolver, callback);
    }


    /**
     * sign 生成规则：
     * 1，以请求路径为(必须有)供起点参数用"&"拼接，
     * 2，请求参数中的key与value根据key自然排序依次（假设从小到大排序），
     * 3，依赖sdk加密解密所需的key与其他参数拼接在最末尾，
     * 4，然后采用SHA256加密,形成最终的加密字符串。
     *
     * @param jsonData 请求体中的json数据，可为空
     */
    public void generateSign(String jsonData) {
        StringBuilder sb;
        Map<String, Object> jsonMap = new HashMap<>();
        // With a JSON body, any query string after "?" is cut from the path before signing, e.g.
        // "a/b?x=1" becomes "a/b"; without one the full path, query included, is the base.
        if (!TextUtils.isEmpty(jsonData)) {
            int paramSuffix = mHttpRequest.getRequestPath().indexOf("?");
            sb = new StringBuilder(paramSuffix == -1 ? mHttpRequest.getRequestPath() : mHttpRequest.getRequestPath().substring(0, paramSuffix));
            try {
                jsonMap = Util.jsonToMap(jsonData);
            } catch (JSONException e) {
                // A malformed body is only logged: jsonMap stays empty, so the sign covers the
                // path and request parameters alone.
                LogUtils.e(TAG, "generateSign failed : " + e.getMessage());
            }
        } else {
            sb = new StringBuilder(mHttpRequest.getRequestPath());
        }

        // Request parameters overwrite JSON fields that share a key.
        jsonMap.putAll(mHttpRequest.getRequestParams());

        Object[] keys = jsonMap.keySet().toArray();
        //根据key进行排序
        Arrays.sort(keys);
        boolean isFirst = true;
        String key;
        String value;
        for (Object objkey : keys) {
            //自然排序之后依次遍历
            if (isFirst) {
                // The separator goes before every key after the first even when that key's value
                // is skipped below, so an empty value yields "&&"; none goes between the path and
                // the first key.
                isFirst = false;
            } else {
                //不是遍历到的第一个元素都要拼接&符号
                sb.append("&");
            }
            key = objkey.toString();
            // String.valueOf turns a null value into the text "null", which is not empty and so is
            // signed as key=null.
            value = String.valueOf(jsonMap.get(key));
            //不为空则添加字符串
            if (!TextUtils.isEmpty(value)) {
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
        }
        LogUtils.i(TAG, "begin generateSign :: " + sb);
        //把key拼接在最后
        sb.append(SDKContext.getInstance().getAppKey());

        String signString = sb.toString();

        signString = Util.encodeSHA256(signString);
        LogUtils.i(TAG, "end generateSign :: " + signString);

        // The hash is stored back on the request as the sign parameter, so parameters added after
        // this call are not covered by it.
        mHttpRequest.addRequestParam("sign", signString);
    }
}
