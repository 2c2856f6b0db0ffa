/*
 * Outcomes of login and connection attempts, from success through kicked, network error and
 * unknown.
 */
package com.branoro.im.sdk.type;

public enum AuthType {
    LOGIN_SUCCESS,
    LOGIN_FAILED,
    CONNECTED,
    CONNECTING,
    DISCONNECT,
    CONNECT_FAILED,//连接失败
    TIMEOUT,
    KICKED,//被踢
    NETWORK_ERROR,//网络错误
    UNKNOWN;//未知错误


}
