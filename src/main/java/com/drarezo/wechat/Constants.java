package com.drarezo.wechat;

/** The WeChat app id the next WeChat request is made with (set before each pay or card request). */
public final class Constants {

    public static String APP_ID = "";

    private Constants() {
    }
}
