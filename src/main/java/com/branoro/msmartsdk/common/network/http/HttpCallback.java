/*
 * Base for HTTP request callbacks: subclasses must handle success, while failure and progress
 * hooks default to doing nothing.
 */
package com.branoro.msmartsdk.common.network.http;

import android.os.Bundle;

/**
 * Http网络请求回调接口
 * @param <T> 数据类型
 */
public abstract class HttpCallback<T> {

    protected abstract void onResponseSuccess(HttpResponse<T> response);

    protected void onResponseFailure(HttpResponse<T> response) {

    }

    protected void onProgressUpdate(Bundle progress) {

    }
}
