/*
 * Callback with a single notification, fired when a connection is established.
 */
package com.branoro.other.sncode.socket;

public interface OnConnectionLinstener {
    void onConnected();
}
