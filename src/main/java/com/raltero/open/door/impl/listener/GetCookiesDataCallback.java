/*
 * Returns the latest cookie string whenever a caller asks for it.
 */
package com.raltero.open.door.impl.listener;

/**
 * 获取的Cookies信息回调
 */

public interface GetCookiesDataCallback {
    String getUpdateCookies();

}
