package com.branoro.msmartsdk.openapi.common;

/**
 * 无数据返回的异步回调
 */
public interface MSmartCallback extends MSmartErrorCallback {

    void onComplete();
}
