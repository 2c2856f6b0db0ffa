package com.branoro.msmartsdk.openapi;

import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.List;
import java.util.Map;

/**
 * 设备管理的公共接口（个人版、家庭版共用）：配网、局域网扫描、设备状态与控制、升级
 */
public interface MSmartDeviceManager {

    List<Bundle> getAllDeviceListFromLocal();

    Map queryCacheDeviceStateByDeviceID(String deviceID);

    int getConfigureTypeByQRCode(String qrCode);

    void deleteDevice(String deviceID, MSmartCallback callback);

    void getAllDeviceList(MSmartDataCallback<List<Bundle>> callback);

    void getDeviceBindInfo(String deviceID, MSmartDataCallback callback);

    void getDeviceByID(String deviceId, MSmartDataCallback<Bundle> callback);

    void getDeviceTypeName(String deviceType, MSmartDataCallback<List<Bundle>> callback);

    void modifyDeviceInfo(String deviceID, String deviceName, String deviceDes, MSmartCallback callback);

    void queryDeviceCurrentVer(String deviceSSID, boolean ap, MSmartStepDataCallback<Bundle> callback);

    void queryDeviceStateByDeviceID(String deviceID, boolean queryFlag, MSmartDataCallback<Map> callback);

    void registerDeviceScanListener(DeviceScanListener listener);

    void removeDeviceScanListener(DeviceScanListener listener);

    void resumeConfigureDevice();

    void sendDeviceData(String deviceID, byte[] data, MSmartDataCallback<byte[]> callback);

    void startConfigureDevice(ScanResult scanResult, String password, int configureType, String deviceSSID, MSmartStepDataCallback<Bundle> callback);

    void startConfigureDevice(String routerSSID, String password, String capabilities, int configureType, String deviceSSID, MSmartStepDataCallback<Bundle> callback);

    void startConfigureDeviceB2B(String routerSSID, String password, String capabilities, int configureType, String deviceSSID, String gatewayID, String msgID, MSmartStepDataCallback<Bundle> callback);

    void startConfigureDeviceB2BNew(String routerSSID, String password, String capabilities, int configureType, String deviceSSID, String houseID, String msgID, MSmartStepDataCallback<Bundle> callback);

    void startOTAUpdate(String deviceSSID, String filePath, boolean ap, boolean reboot, MSmartStepDataCallback<Bundle> callback);

    void startScanLanDevice();

    void stopAddDevice();

    void stopConfigureDevice();

    void updateDeviceStateByDeviceID(String deviceID, Map stateMap, MSmartDataCallback<Map> callback);

    /**
     * 已配置设备扫描监听
     */
    interface DeviceScanListener {

        void onScanDeviceListUpdate(List<Bundle> deviceList);
    }
}
