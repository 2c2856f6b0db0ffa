package com.branoro.msmartsdk.common.network.http;

/**
 * 一次已提交的HTTP请求。无回调提交时请求在调用线程上同步完成，getResponse() 立即可用；
 * 有回调时请求在后台执行，完成后在主线程回调，其前 getResponse() 为 null。
 */
public class HttpSession<T> {

    private volatile HttpResponse<T> mResponse;

    public HttpResponse<T> getResponse() {
        return mResponse;
    }

    void setResponse(HttpResponse<T> response) {
        this.mResponse = response;
    }
}
