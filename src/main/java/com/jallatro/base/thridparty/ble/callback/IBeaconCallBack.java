/*
 * Receives beacons parsed into IBeaconInfo, which AttendanceIBeaconOpr delivers after filtering
 * them by UUID.
 */
package com.jallatro.base.thridparty.ble.callback;

import com.jallatro.base.thridparty.ble.model.IBeaconInfo;

public interface IBeaconCallBack extends BaseBleCallBack {
    /** 扫描到IBeacon设备 */
    void onDiscoverdBle(IBeaconInfo bleInfo);
}
