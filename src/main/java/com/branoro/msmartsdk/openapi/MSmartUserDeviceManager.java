package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.List;
import java.util.Map;

/**
 * 个人版设备管理：绑定、分享
 */
public interface MSmartUserDeviceManager extends MSmartDeviceManager {

    void activeDevice(String deviceSN, MSmartCallback callback);

    void activeDeviceBySn(String deviceSN, String deviceName, String deviceType, MSmartCallback callback);

    void addDevice(String deviceID, String deviceSSID, MSmartStepDataCallback<Bundle> callback);

    void applyDevice(String deviceID, String userID, MSmartCallback callback);

    void confirmDeviceApply(String deviceID, String userID, boolean isAccept, MSmartCallback callback);

    void confirmDeviceInvitation(String deviceID, String account, boolean isAccept, MSmartCallback callback);

    void deleteDeviceUser(String userID, String deviceID, MSmartCallback callback);

    void getDeviceListB2B(String gatewayID, MSmartDataCallback<List<Bundle>> callback);

    void getDeviceUserList(List<String> deviceIDs, MSmartDataCallback<List<Bundle>> callback);

    void getDeviceUserList(String deviceID, MSmartDataCallback<List<Bundle>> callback);

    void inviteDeviceUser(String userID, String deviceID, MSmartCallback callback);
}
