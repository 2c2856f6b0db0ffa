package com.branoro.map.sdk.bean;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.result.Result;

/**
 * 注意：出现AccessTokenExpiredException异常的时候，把异常抛出 <br>
 */
public interface LoginListener {
    /**
     * 登录成功
     */
    void onSuccess(Result t) throws AccessTokenExpiredException;

    /**
     * 登录失败
     */
    void onFailed(Throwable e);
}
