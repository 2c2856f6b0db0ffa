package com.branoro.im.sdk.interceptor;

/**
 * Sees each group notice that is posted to the app.
 */
public interface GroupNoticeInterceptor extends ImInterceptor {
}
