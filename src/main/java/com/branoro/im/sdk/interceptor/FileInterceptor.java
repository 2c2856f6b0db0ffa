package com.branoro.im.sdk.interceptor;

import com.branoro.im.sdk.model.IMMessage;

/**
 * Sees each file transfer before it starts; throwing blocks the transfer.
 */
public interface FileInterceptor extends ImInterceptor {
    boolean intercept(IMMessage message, boolean isDownload) throws RuntimeException;
}
