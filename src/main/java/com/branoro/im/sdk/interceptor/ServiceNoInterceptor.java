package com.branoro.im.sdk.interceptor;

/**
 * Sees each service-number message (type MESSAGE_OTHER).
 */
public interface ServiceNoInterceptor extends ImInterceptor {
}
