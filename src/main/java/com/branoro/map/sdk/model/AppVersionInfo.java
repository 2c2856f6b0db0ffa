package com.branoro.map.sdk.model;

/**
 * 功能描述：用户所用 app 的版本 <br>
 * Part of UserInfoData (user/get); the server's record of the app version the user logged in with.
 */
public class AppVersionInfo {

    private String appVersion;
}
