package com.branoro.msmartsdk;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.branoro.msmartsdk";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "inland";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    public static final String SLK_VERSION_NAME = "B2B_H5_1.0.3";
    public static final Boolean IS_USE_LUA = true;
    public static final Boolean IS_USE_SST = true;
    public static final int HTTP_TIME_OUT = 10000;
    public static final int CREATE_CHANNEL_INTERVAL=6000*2;
    public static final String DEVICE_PRODUCTION_DOMAIN = "iot1.example";
    public static final String BIND_CHECK_SERVER_DOMAIN = "iotlab.example";
    public static final int BIND_CHECK_SERVER_PORT = 38080;
    public static final Boolean IS_SUPPORT_PLUGIN = true;
    public static final Boolean IS_SUPPORT_LAN = true;
    public static final Boolean IS_SUPPORT_WAN = true;
    public static final Boolean IS_USE_CUSTOM_SSID = false;
    public static final Boolean IS_FAMILY_TYPE = false;
    public static final Boolean IS_USE_HTTPS = false;


    public static final String SERVER_HOST = "iotlab.example";
    public static final int SERVER_PORT = 10050;
    public static final String SERVER_VERSION = "v1";
    public static final String TOKEN_SERVER_HOST = "203.0.113.10";
    public static final int TOKEN_SERVER_PORT = 8090;
}
