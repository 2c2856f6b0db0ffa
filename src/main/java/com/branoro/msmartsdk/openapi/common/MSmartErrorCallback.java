package com.branoro.msmartsdk.openapi.common;

/**
 * 错误回调：所有SDK回调的公共部分
 */
public interface MSmartErrorCallback {

    void onError(MSmartErrorMessage errMsg);
}
