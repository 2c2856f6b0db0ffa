/*
 * Collects public string constants that other SDK code uses as keys; each is a fixed literal, and
 * the class holds no state or logic.
 */
package com.branoro.im.sdk.model;

public class IMConstants {

    public static final String KEY_IM_USER = "imuser";

    public static final String KEY_LAST_LOGIN_TIME = "last_login_time";
    public static final String KEY_LAST_USERNAME = "im_last_username";
    public static final String KEY_USER_PASSWORD = "key_user_password";
    public static final String KEY_VERSION_CODE = "key_version_code";
    public static final String KEY_OPTION = "option";
    public static final String KEY_SERVERS = "servers";
    public static final String KEY_LOGINED_USER_LIST = "key_logined_user_list";
    public static final String KEY2 = "key2";
}
