package com.branoro.im.sdk.interceptor;

import com.branoro.im.sdk.model.IMMessage;

/**
 * Sees messages before the SDK handles them; true stops the interceptors after it.
 */
public interface ImInterceptor {
    boolean intercept(IMMessage message);
}
