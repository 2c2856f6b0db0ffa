package com.branoro.msmartsdk.openapi.common;

/**
 * 带数据返回的异步回调
 *
 * @param <T> 数据类型
 */
public interface MSmartDataCallback<T> extends MSmartErrorCallback {

    void onComplete(T data);
}
