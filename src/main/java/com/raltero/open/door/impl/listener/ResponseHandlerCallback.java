/*
 * Receives the numeric status code of an HTTP response.
 */
package com.raltero.open.door.impl.listener;

/**
 * 处理Http请求状态事件
 */

public interface ResponseHandlerCallback {

    void responseHandler(int statusCode);
}
