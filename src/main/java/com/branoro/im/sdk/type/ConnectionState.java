/*
 * Connection states of the client: connected, connecting, disconnected and reconnecting.
 */
package com.branoro.im.sdk.type;

public enum  ConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,//连接断开
    RECONNECTING;
}
