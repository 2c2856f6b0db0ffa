package com.branoro.im.sdk.manager;

/**
 * Users who logged in on this device.
 */
public interface LoginHistoryManager {
    boolean exists(String username);

    void save(String username);

    String getLastUser();
}
