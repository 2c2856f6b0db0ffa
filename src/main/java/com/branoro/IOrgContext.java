/*
 * Supplies organisation-level session data to the library: access token, server URL, app key, user
 * id, contact access list, application context and the debug flag. It also inherits re-login and
 * exception reporting from its two parent interfaces.
 */
package com.branoro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drarezo.http.rx.IGetRequestReLoginFunction;
import com.branoro.common.sdk.IReport;

public interface IOrgContext extends IGetRequestReLoginFunction, IReport {
    @NonNull
    String getAccessToken();

    @NonNull
    String getOrgServerUrl();

    /**
     * 获取业务appKey
     */
    @NonNull
    String getBaseAppKey();

    /**
     * 获取全局上下文
     */
    @NonNull
    Context getApplicationContext();

    @NonNull
    String getUid();

    @Nullable
    String getContactAccessList();

    /**
     * App是在debug模式下
     */
    boolean isDebug();

    /**
     * 上传异常
     *
     * @param throwable
     */
    @Override
    void reportException(Throwable throwable);
}
