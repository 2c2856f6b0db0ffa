package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.List;
import java.util.Map;

/**
 * 家庭版设备管理
 */
public interface MSmartFamilyDeviceManager extends MSmartDeviceManager {

    void activeDevice(String deviceSN, String familyID, MSmartCallback callback);

    void add2GDeviceByQRCode(String qrCode, String familyID, MSmartDataCallback<Bundle> callback);

    void addDevice(String deviceID, String deviceSSID, String familyID, MSmartStepDataCallback<Bundle> callback);

    void getFamilyDeviceList(String familyId, MSmartDataCallback<List<Bundle>> callback);
}
