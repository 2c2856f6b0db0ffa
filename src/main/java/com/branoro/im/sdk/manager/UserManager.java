package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.OnlineStatusUser;

/**
 * Other users' state as the IM server knows it.
 */
public interface UserManager {
    /**
     * Online state (mobile and PC) of the given users, each with its app key (null for this
     * client's own).
     */
    OnlineStatusUser refreshOnlineStatus(String[] uids, String[] appkeys);
}
