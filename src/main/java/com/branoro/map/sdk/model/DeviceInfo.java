package com.branoro.map.sdk.model;

/**
 * 功能描述：用户登录的设备 <br>
 * Part of UserInfoData (user/get); the server's record of the device the user logged in on.
 */
public class DeviceInfo {

    private String deviceId;
}
