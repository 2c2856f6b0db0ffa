package com.branoro.map.sdk.bean;

import com.drarezo.http.result.Result;

/**
 * 注销监听器
 */
public interface LogoutListener {
    /**
     * 注销成功
     */
    void afterLogout(Result result);

    /**
     * 注销失败
     */
    void onFailed(Throwable e);
}
